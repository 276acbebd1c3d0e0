/*
 * Starts or ends a named dungeon task. init stores the task name, operation, mode and async flag,
 * and script resolves the task and dispatches on the operation. A task already in the dungeon's
 * dungeonTask map is preferred, so end acts on that instance; otherwise the task comes from the
 * dungeon content.
 */
package org.pelreren.ersha.dungeon.internal.script.task

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.dungeon.DungeonTask
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonTaskScript : BasicActionScript() {
    
    override val type = arrayOf(ScriptType.DUNGEON)
    override val key = "task"
    override val description = ActionScriptDescription("地牢任务(DungeonTask)操作")
        .type(*type)
        .sample("\$task{name=任务名;operation=start;mode=timing;async=true} @dungeon")
        .append("name", "任务名", true)
        .append("operation", "[start(启动)/end(结束)]", true)
        .append("mode", "[timing(定时)/cycle(循环)]", true)
        .append("async", "是否异步[true/false]", true)
    
    
    private var taskId: String? = null
    private var operation: String? = null
    private var mode: DungeonTask.TaskMode = DungeonTask.TaskMode.TIMING
    private var async: Boolean = true
    
    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        this.taskId = parameter["name"]
        this.operation = parameter["operation"]
        try {
            // A missing mode means TIMING. An unknown name throws from valueOf and is swallowed,
            // leaving mode at its previous value.
            this.mode = DungeonTask.TaskMode.valueOf((parameter["mode"] ?: "TIMING").uppercase())
        } catch (e: Exception) {
        }
        // A missing async parameter yields false, not the field's initial true.
        this.async = parameter["async"].toBoolean()
        return this
    }
    
    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // Without a name there is nothing to resolve, so the script does nothing.
        taskId ?: return
        
        val task = if (dungeon.dungeonTask.containsKey(taskId) == true) {
            dungeon.dungeonTask[taskId]
        } else {
            dungeon.dungeonContent.getTask(taskId!!)
        }
        
        // Any operation other than start or end, including none, is ignored, and so is a null
        // task.
        when (operation) {
            "start" -> task?.start(async, dungeon, mode)
            "end" -> task?.end(dungeon)
        }
        
    }
    
}
