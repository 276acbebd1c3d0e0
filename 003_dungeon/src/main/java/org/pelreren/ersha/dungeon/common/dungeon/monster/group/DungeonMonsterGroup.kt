/*
 * Holds one monster group's four script lists, taken from a map under the keys "monster",
 * "condition", "start" and "end", where a missing key becomes an empty list. monstersScript runs
 * the start actions, adds the group to the dungeon's active groups, then passes the monster list
 * to the action script manager. It can also check the conditions at once. conditionScript
 * evaluates the condition list, and killData reads kill targets out of that same list.
 */
package org.pelreren.ersha.dungeon.common.dungeon.monster.group

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.util.DungeonScriptAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.toPair

class DungeonMonsterGroup(
    val id: String,
    data: Map<String, List<String>>
) {
    var monsterScript: List<String> = data["monster"] ?: ArrayList()
    var conditionScript: List<String> = data["condition"] ?: ArrayList()
    var actionScriptStart: List<String> = data["start"] ?: ArrayList()
    var actionScriptEnd: List<String> = data["end"] ?: ArrayList()

    // 从条件脚本中解析出 kill 条件的怪物名与数量
    val killData: List<SourcePair<String, Int>> by lazy {
        val dataList = mutableListOf<SourcePair<String, Int>>()
        DungeonScriptAPI.loadScript(conditionScript).scripts
            .forEach { line ->
                if (line.key == "kill") {
                    val name = line.parameter["mobname"].toString()
                    val amount = line.parameter["amount"]?.toIntOrNull() ?: 1
                    dataList.add(name toPair amount)
                }
            }
        dataList
    }

    fun monstersScript(dungeon: Dungeon) {
        actionScript(dungeon, "start")
        // The dungeon name plus the group id gives a separate script name for each group in each
        // dungeon.
        val actionScriptName = "${dungeon.dungeonName}-monster-script-${id}"
        dungeon.dungeonContent.dungeonMonster.apply {
            // 将当前怪物组标记为激活状态
            activationGroup.add(this@DungeonMonsterGroup)
        }
        DungeonPlus.actionScriptManager.scriptHandle(
            actionScriptName,
            monsterScript,
            dungeon,
            false
        )
        // When the setting is on, conditions are checked right after the group is activated, with
        // null as the first argument.
        if (DungeonPlus.pluginManager.triggerConditionCheck) {
            dungeon.dungeonContent.dungeonMonster.checkConditionScript(null, dungeon)
        }
    }

    fun conditionScript(dungeon: Dungeon): Boolean {
        val conditionScriptName = "${dungeon.dungeonName}-condition-script-${id}"
        // The null last argument and the name built from the dungeon and group id go straight to
        // the manager, whose Boolean result is returned as is.
        return DungeonPlus.actionScriptManager.conditionScriptHandle(
            conditionScriptName,
            conditionScript,
            dungeon,
            null
        )
    }

    fun actionScript(dungeon: Dungeon, type: String) {
        // The start and end lists run under the same script name, and any type other than "start"
        // selects the end list.
        val actionScriptName = "${dungeon.dungeonName}-action-script-${id}"
        val actionScriptList =
            if(type == "start") actionScriptStart else actionScriptEnd
        DungeonPlus.actionScriptManager.scriptHandle(
            actionScriptName,
            actionScriptList,
            dungeon,
            true
        )
    }

    companion object {
        /**
         * Builds a group with all four script lists empty, the same as passing a map without those
         * keys.
         */
        fun create(id: String): DungeonMonsterGroup {

            return DungeonMonsterGroup(
                id, mapOf(
                    "monster" to ArrayList<String>(),
                    "condition" to ArrayList<String>(),
                    "start" to ArrayList<String>(),
                    "end" to ArrayList<String>()
                )

            )
        }
    }

}
