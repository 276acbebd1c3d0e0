/*
 * Registers a dungeon-scoped "obstacle" action script that deletes or restores named obstacle
 * groups. init parses the group list, the operation, the repeat flag and an optional delay. script
 * wraps the work in a synchronous BasicTask whose id is built from the dungeon UUID and the group
 * list, adds that id to the dungeon's metadata task list, and then hands the task to the task
 * manager. When the task runs it stops if the dungeon no longer exists, and otherwise keeps a
 * metadata list of deleted group names that lasts across runs.
 */
package org.pelreren.ersha.dungeon.internal.script.obstacle

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.TaskManagerRunTaskInlinedGetOrDefaultClosure
import org.pelreren.ersha.dungeon.internal.manager.task.BasicTask
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.getLeaderName
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

@AutoRegister
class DungeonObstacleScript : BasicActionScript(false) {
    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)
    override val key: String = "obstacle"
    override val description: ActionScriptDescription = ActionScriptDescription("障碍组操作")
        .type(*this.type)
        .sample("\$obstacle{group=障碍物名;repeat=false;operation=delete} @dungeon")
        .append("group", "地牢内所设的障碍物名称,支持多个", true)
        .append("repeat", "单局地牢内§c重复清除§7障碍组时是否执行 §f[障碍组触发时执行] §7脚本", true)
        .append("operation", "delete(清除)/undelete(恢复)", true)

    internal var group: List<String>? = listOf()
    internal var operation: String? = null
    internal var repeat: Boolean = false

    private var delay: Int = 0

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // With no group key, group becomes null and the task's loop runs over nothing.
        group = parameter["group"]?.toList()
        operation = parameter["operation"]
        // A missing value or any text other than "true" (ignoring case) gives false.
        repeat = parameter["repeat"].toBoolean()
        // A missing delay means 0; a value that is not an integer makes toInt throw.
        delay = parameter["delay"]?.toInt() ?: 0
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        val dungeonUuid = dungeon.dungeonUuid
        // The id uses the list's toString, so group [a, b] gives "obstacle-<uuid>-[a, b]", and
        // repeated calls with the same groups in one dungeon share an id.
        val taskId = "obstacle-$dungeonUuid-${group}"
        val task = BasicTask().action {
            // The task may run after the delay, so the dungeon is checked again here before it is
            // touched.
            if (!DungeonPlus.dungeonManager.exist(dungeon)) return@action
            // The list lives in the dungeon's metadata, so it remembers groups deleted by earlier
            // runs of this or other obstacle scripts in the same dungeon.
            val annal = dungeon.dungeonMeta.data.computeIfAbsent("obstacle-group-annal") {
                mutableListOf<String>()
            } as MutableList<String>
            // An unknown group name throws and skips the remaining groups. Any operation other
            // than "undelete" counts as a delete, and a restore never removes the name from the
            // list.
            group?.forEach { name ->
                val obstacleGroup = dungeon.dungeonContent.dungeonObstacle.dungeonObstacleGroup[name]
                    ?: error(console().asLangText("dungeon-runtime-error", dungeon.getLeaderName(), dungeon.dungeonName, "$name 障碍组不存在"))
                // With repeat false, the second argument is true only for a group's first
                // deletion. With repeat true it is always true.
                if (operation == "undelete") obstacleGroup.restoreObstacle(dungeon)
                else if (repeat) obstacleGroup.deleteObstacle(dungeon, true)
                else obstacleGroup.deleteObstacle(dungeon, !annal.contains(name)).also { annal += name }
            }
        }
        task.time = delay
        task.id = taskId
        task.sync = true
        // The id is recorded in the dungeon's task list before the task is submitted, and the
        // closure creates that list if it is absent.
        dungeon.dungeonMeta.data.computeIfAbsent("dungeon-plugin-task", TaskManagerRunTaskInlinedGetOrDefaultClosure()).apply {
            (this as MutableList<String>) += taskId
        }
        DungeonPlus.taskManager.runTask(taskId, task)
    }
}
