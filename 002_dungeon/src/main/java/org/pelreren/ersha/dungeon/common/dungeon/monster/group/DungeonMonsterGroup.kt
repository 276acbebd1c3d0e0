/*
 * Holds one monster group: four script lists keyed monster, condition, start and end, plus an
 * auto-start flag. monstersScript starts the group by running its start actions, registering it as
 * active, then running the monster script. conditionScript and actionScript are what
 * DungeonMonster calls to test the group and to end it. killData tells DungeonMonster how many
 * kills to give back when the group ends.
 */
package org.pelreren.ersha.dungeon.common.dungeon.monster.group

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.util.DungeonScriptAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.toPair

class DungeonMonsterGroup(
    val id: String,
    var autoStart: Boolean = false,
    data: Map<String, List<String>>
) {
    var monsterScript: MutableList<String> = data["monster"]?.toMutableList() ?: ArrayList()
    var conditionScript: MutableList<String> = data["condition"]?.toMutableList() ?: ArrayList()
    var actionScriptStart: MutableList<String> = data["start"]?.toMutableList() ?: ArrayList()
    var actionScriptEnd: MutableList<String> = data["end"]?.toMutableList() ?: ArrayList()
    /**
     * Computed once, on first access, from conditionScript as it is at that moment. Only "kill"
     * lines count. A missing or non-numeric amount becomes 1, so a line with amount "3" yields
     * (mobname, 3).
     */
    val killData: List<SourcePair<String, Int>> by lazy {
        val result: MutableList<SourcePair<String, Int>> = mutableListOf()

        for (line in DungeonScriptAPI.loadScript(conditionScript).scripts) {
            if (line.key == "kill") {
                val mobName = line.parameter["mobname"].toString()
                val amount = (line.parameter["amount"] as String?)?.toIntOrNull() ?: 1
                result.add(mobName toPair amount)
            }
        }

        return@lazy result
    }

    fun monstersScript(dungeon: Dungeon) {
        actionScript(dungeon, "start")
        val name = "${dungeon.dungeonName}-monster-script-id:${id}"
        // The group is registered before the monster script runs, so any condition check from then
        // on includes it.
        dungeon.dungeonContent.dungeonMonster.activationGroup.add(this)
        DungeonPlus.actionScriptManager.scriptHandle(name, monsterScript, dungeon, false)
        // A null entity runs the check without counting a kill, so a condition that already holds
        // ends the group at once.
        if (DungeonPlus.pluginManager.triggerConditionCheck) dungeon.dungeonContent.dungeonMonster.checkConditionScript(null, dungeon)
    }

    fun conditionScript(dungeon: Dungeon): Boolean {
        val name = "${dungeon.dungeonName}-condition-script-id:${id}"
        return DungeonPlus.actionScriptManager.conditionScriptHandle(name, conditionScript, dungeon, null)
    }

    fun actionScript(dungeon: Dungeon, type: String) {
        // The name carries the type, which keeps start and end runs of the same group distinct.
        val name = "${dungeon.dungeonName}-action-script-id:${id}-${type}"
        // Any type other than "start" selects the end list.
        val scriptList = if(type == "start") actionScriptStart else actionScriptEnd
        DungeonPlus.actionScriptManager.scriptHandle(name, scriptList, dungeon, true)
    }

    companion object {
        /**
         * Builds a group with every script empty and auto-start off.
         */
        fun create(id: String): DungeonMonsterGroup {
            return DungeonMonsterGroup(
                id = id,
                autoStart = false,
                data = mapOf(
                    "monster" to ArrayList(),
                    "condition" to ArrayList(),
                    "start" to ArrayList(),
                    "end" to ArrayList(),
                )
            )
        }
    }
}
