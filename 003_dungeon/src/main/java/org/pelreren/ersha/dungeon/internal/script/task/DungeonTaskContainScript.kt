/*
 * Reports whether a named task is present in the dungeon's dungeonTask map. init stores the name
 * parameter, and conditionScript looks that name up on each evaluation.
 */
package org.pelreren.ersha.dungeon.internal.script.task

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonTaskContainScript : BasicActionScript() {
    
    override val type = arrayOf(ScriptType.SYSTEM)
    override val key = "taskcontain".lowercase()
    override val description = ActionScriptDescription("判断地牢内某个地牢任务(DungeonTask)是否正在运行")
        .type(*type)
        .sample("\$taskcontain{name=任务名} @system")
        .append("name", "任务名", true)
    
    
    private var name: String? = null
    
    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // A missing name leaves null, which is then used as the lookup key.
        this.name = parameter["name"]
        return this
    }
    
    override fun conditionScript(dungeon: Dungeon, scriptType: ScriptType): Boolean {
        // Only the dungeonTask map is checked, not the dungeon content's tasks, so a task that is
        // defined but absent from the map yields false.
        return dungeon.dungeonTask.containsKey(name)
    }
    
}
