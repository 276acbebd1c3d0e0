/*
 * Loads a dungeon's monster groups from the "groups" section of a configuration, writes them back,
 * and decides which active groups end after each mob kill. reload fills monsterGroup by id, and
 * save mirrors the same shape back to the file. activationGroup is lateinit and only clone assigns
 * it, so checkConditionScript needs a cloned instance. Groups add themselves to activationGroup
 * when started, and checkConditionScript ends and removes the ones whose condition passes.
 */
package org.pelreren.ersha.dungeon.common.dungeon.monster

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.dungeon.monster.group.DungeonMonsterGroup
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.utils.asMutableList
import java.util.concurrent.ConcurrentHashMap

class DungeonMonster(private var monsterConfig: Configuration): Cloneable {
    var monsterGroup: ConcurrentHashMap<String, DungeonMonsterGroup> = ConcurrentHashMap()
    lateinit var activationGroup: MutableList<DungeonMonsterGroup>

    init {
        this.reload()
    }

    /**
     * Runs under this object's lock, so concurrent kills neither double-end a group nor interleave
     * counter updates. A named mob increments both the per-run and the persistent annal, and the
     * per-run one is used below.
     */
    fun checkConditionScript(entity: LivingEntity?, dungeon: Dungeon) = synchronized(this) {
        val monsterName: String? = DungeonPlus.pluginManager.toMobName(entity)
        val annal: MutableMap<String, Int>? = monsterName?.run {
            dungeon.dungeonMeta.monsterAnnal.merge(this, 1, Int::plus)
            dungeon.dungeonMeta.monsterAnnalPersistent.merge(this, 1, Int::plus)
            dungeon.dungeonMeta.monsterAnnal
        } ?: if (entity == null) dungeon.dungeonMeta.monsterAnnal else null

        // An unnamed mob skips the condition check entirely; a null entity runs the check without
        // counting a kill.
        if (annal != null) {
            val deleteGroup = ArrayList<DungeonMonsterGroup>()
            // Ending groups are collected and removed after the loop, because removing them while
            // forEach walks the list would fail.
            activationGroup.forEach {
                if (it.conditionScript(dungeon)) {
                    it.actionScript(dungeon, "end")
                    deleteGroup += it
                }
            }
            if (deleteGroup.isNotEmpty()) {
                // Finished groups give back the kills their conditions consumed
                deleteGroup.forEach {
                    // For example, with killData [("zombie", 5)] and an annal count of 7, the
                    // count drops to 2.
                    it.killData.forEach { pair ->
                        annal.merge(pair.first, pair.second, Int::minus)
                    }
                }
                activationGroup.removeAll(deleteGroup)
            }
        }
    }

    fun reload() {
        monsterGroup = ConcurrentHashMap()
        monsterConfig.getConfigurationSection("groups")?.getKeys(false)?.forEach {
            // Only the first map in the list under each group id is read, which matches the
            // single-element list that save writes.
            val data = monsterConfig.getMapList("groups.$it").first()
            // The cast assumes a YAML boolean and defaults to false when the key is absent.
            val autoStart = data.getOrDefault("auto-start", false) as Boolean
            val group = DungeonMonsterGroup(it, autoStart, data.entries.associate { entry -> entry.key.toString() to entry.value.asMutableList<String>() })
            monsterGroup.put(it, group)
        }
    }

    fun save() {
        // Clearing the section first drops any group no longer in monsterGroup from the file.
        monsterConfig.set("groups", null)
        if (monsterGroup.size > 0)
            monsterGroup.forEach {
                monsterConfig["groups.${it.key}"] = listOf(mapOf(
                    "monster" to it.value.monsterScript,
                    "condition" to it.value.conditionScript,
                    "start" to it.value.actionScriptStart,
                    "end" to it.value.actionScriptEnd,
                    "auto-start" to it.value.autoStart
                ))
            }
        monsterConfig.saveToFile()
    }

    /**
     * Object.clone is shallow, so the copy shares monsterGroup and monsterConfig with the original
     * and gets only its own empty activation list.
     */
    public override fun clone(): DungeonMonster {
        val monster = super.clone() as DungeonMonster
        monster.apply {
            activationGroup = ArrayList()
        }
        return monster
    }
}
