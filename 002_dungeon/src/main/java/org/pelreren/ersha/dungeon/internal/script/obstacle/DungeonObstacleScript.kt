/*
 * The obstacle action clears or restores one or more named obstacle groups. init reads the group
 * list, operation, repeat flag and a delay that the description does not list. script schedules a
 * task that runs only while the dungeon still exists. That task calls restoreObstacle for
 * "undelete" and deleteObstacle for any other operation on each group. A per-run list in the
 * dungeon's meta data records cleared groups, so with repeat off the flag passed to deleteObstacle
 * tells a first clear from a later one.
 */
package org.pelreren.ersha.dungeon.internal.script.obstacle

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.dungeon.submitInternalTask
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.getLeaderName
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

@AutoRegister
class DungeonObstacleScript : BasicActionScript() {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)

    override val key: String = "obstacle"

    override val description: ActionScriptDescription = ActionScriptDescription("障碍组操作")
        .type(*type)
        .sample("\$obstacle{group=障碍物名;repeat=false;operation=delete} @dungeon")
        .append("group", "地牢内所设的障碍物名称,支持多个", true)
        .append("repeat", "单局地牢内§c重复清除§7障碍组时是否执行 §f[障碍组触发时执行] §7脚本", true)
        .append("operation", "delete(清除)/undelete(恢复)", true)

    private var group: List<String>? = emptyList()
    private var operation: String? = null
    private var repeat = false
    private var delay = 0

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        group = parameter["group"]?.toList()
        operation = parameter["operation"]
        repeat = parameter["repeat"].toBoolean()
        delay = parameter["delay"]?.toInt() ?: 0
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // No empty-group check happens here, and a null group list makes the task do nothing.
        dungeon.submitInternalTask("obstacle-$group", delay, true) {
            if (!DungeonPlus.dungeonManager.exist(dungeon)) return@submitInternalTask
            // Obstacle groups already cleared in this dungeon run
            val annal = dungeon.dungeonMeta.data
                .computeIfAbsent("obstacle-group-annal") { mutableListOf<String>() } as MutableList<String>
            group?.forEach {
                // An unknown name throws through error with a localized runtime message naming the
                // leader and dungeon, which also skips the groups after it in the list.
                val obstacle =
                    dungeon.dungeonContent.dungeonObstacle.dungeonObstacleGroup[it] ?: error(
                        console().asLangText("dungeon-runtime-error", dungeon.getLeaderName(), dungeon.dungeonName, "${it} 障碍组不存在")
                    )
                // Restoring never reads or writes the annal, and a null or any other operation
                // value falls through to delete.
                if (operation == "undelete") {
                    obstacle.restoreObstacle(dungeon)
                } else {
                    // With repeat on, the flag is always true and the annal is not touched.
                    if (repeat) obstacle.deleteObstacle(dungeon, true)
                    else {
                        // Example: with repeat off, clearing group A twice passes true the first
                        // time and false the second, and A is added to the annal again each time,
                        // which contains ignores.
                        obstacle.deleteObstacle(dungeon, !annal.contains(it))
                        annal.add(it)
                    }
                }
            }
        }
    }

}
