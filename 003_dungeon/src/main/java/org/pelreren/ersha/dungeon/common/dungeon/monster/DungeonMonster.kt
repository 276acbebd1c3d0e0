/*
 * Loads monster groups from the "groups" section of a configuration, writes them back, and tracks
 * which groups are active in a dungeon. Each kill is tallied per mob name in the dungeon's
 * "monster-annal" data, then every active group whose condition now holds runs its "end" action
 * and is removed. clone is shallow, so copies share the parsed groups but each gets a fresh, empty
 * active list.
 */
package org.pelreren.ersha.dungeon.common.dungeon.monster

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.dungeon.monster.group.DungeonMonsterGroup
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.utils.asMutableList

class DungeonMonster(private val monsterConfig: Configuration) : Cloneable {

    var monsterGroup: ConcurrentHashMap<String, DungeonMonsterGroup> = ConcurrentHashMap()

    lateinit var activationGroup: MutableList<DungeonMonsterGroup>

    init {
        reload()
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun checkConditionScript(entity: LivingEntity?, dungeon: Dungeon) {
        val name = DungeonPlus.pluginManager.toMobName(entity)
        // The tally map is created on first use and stored in the dungeon's meta data, so counts
        // build up across calls for the same dungeon.
        val data = dungeon.dungeonMeta.data.computeIfAbsent("monster-annal") { mutableMapOf<String, Int?>() }
            as MutableMap<String, Int>
        if (name != null) {
            data.merge(name, 1) { a, b ->
                a + b
            }
        }
        val deleteGroup = mutableListOf<DungeonMonsterGroup>()
        for (group in activationGroup) {
            if (group.conditionScript(dungeon)) {
                group.actionScript(dungeon, "end")
                deleteGroup.add(group)
            }
        }
        if (deleteGroup.isNotEmpty()) {
            for (group in deleteGroup) {
                for (kill in group.killData) {
                    // Ending a group deducts its kill requirements from the tally; for example, 3
                    // recorded kills of a mob minus a requirement of 2 leaves 1 toward other
                    // groups.
                    data.merge(kill.first, kill.second) { data, kill ->
                        data - kill
                    }
                }
            }
            // Removal waits until after the loop, because removing from activationGroup while
            // iterating over it would throw ConcurrentModificationException.
            activationGroup.removeAll(deleteGroup)
        }
    }

    fun reload() {
        monsterGroup = ConcurrentHashMap()
        // Only the first map in each group's list is read, which matches the single-element list
        // that save writes.
        monsterConfig.getConfigurationSection("groups")?.getKeys(false)?.forEach { group ->
            val scriptMap = monsterConfig.getMapList("groups.$group").first()
            monsterGroup[group] =
                DungeonMonsterGroup(group, scriptMap.map {
                    it.key.toString() to it.value.asMutableList()
                }.toMap())
        }
    }

    fun save() {
        // Clearing the section first drops groups that are no longer in monsterGroup.
        monsterConfig["groups"] = null
        if (monsterGroup.size > 0) {
            for (mutableEntry in monsterGroup) {
                monsterConfig["groups.${mutableEntry.key}"] = listOf(
                    mapOf(
                        "monster" to mutableEntry.value.monsterScript,
                        "condition" to mutableEntry.value.conditionScript,
                        "start" to mutableEntry.value.actionScriptStart,
                        "end" to mutableEntry.value.actionScriptEnd
                    )
                )
            }
        }
        monsterConfig.saveToFile()
    }

    public override fun clone(): DungeonMonster {
        return (super.clone() as DungeonMonster).also {
            it.activationGroup = ArrayList()
        }
    }
}
