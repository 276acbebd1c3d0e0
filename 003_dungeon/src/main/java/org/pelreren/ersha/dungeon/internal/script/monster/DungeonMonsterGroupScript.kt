/*
 * Triggers named monster groups of a dungeon after an optional delay. script builds a synchronous
 * BasicTask whose time is the delay, records its id in the dungeon's "dungeon-plugin-task" list
 * and hands it to the task manager. When the task fires, spawns runs each group's monstersScript.
 * Without repeat, the dungeon's "monster-group-annal" list lets each group fire at most once per
 * dungeon.
 */
package org.pelreren.ersha.dungeon.internal.script.monster

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.task.BasicTask

@AutoRegister(dependPlugin = ["MythicMobs"])
class DungeonMonsterGroupScript : BasicActionScript() {

    override val type = arrayOf(ScriptType.DUNGEON)

    override val key = "monstergroup"

    override val description =
        ActionScriptDescription("触发怪物组")
            .type(*type)
            .sample("\$monstergroup{group=default;repeat=false;delay=1} @dungeon")
            .append("group", "地牢内所设的怪物组名称(可用 ',' 隔开多个组)", true)
            .append("repeat", "单局地牢内是否可多次触发该怪物组", true)
            .append("delay", "延迟", false)

    private var group: List<String>? = emptyList()
    private var repeat: Boolean = false
    private var delay: Int = 0

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        group = parameter["group"]?.toList()
        // String?.toBoolean is true only for "true", ignoring case, so a missing or different
        // value means non-repeating.
        repeat = parameter["repeat"].toBoolean()
        delay = parameter["delay"]?.toInt() ?: 0
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        if (!group.isNullOrEmpty()) {
            // The id joins the dungeon UUID with the group list's string form, so the same groups
            // in one dungeon share one id.
            val taskUuid = "monster-${dungeon.dungeonUuid}-${group}"
            val taskList =
                dungeon.dungeonMeta.data.computeIfAbsent("dungeon-plugin-task") { mutableListOf<String>() } as MutableList<String>
            taskList.add(taskUuid)
            val task = BasicTask().action { spawns(dungeon) }
            task.time = delay
            task.id = taskUuid
            task.sync = true
            DungeonPlus.taskManager.runTask(taskUuid, task)
        }
    }

    private fun spawns(dungeon: Dungeon) {
        // Checked when the task runs, because the delayed task may fire after the dungeon is gone.
        if (DungeonPlus.dungeonManager.exist(dungeon)) {
            // 记录已触发过的怪物组，非重复模式下不再触发
            val groupAnnal =
                dungeon.dungeonMeta.data.computeIfAbsent("monster-group-annal") { mutableListOf<String>() } as MutableList<String>
            group!!.forEach {
                if (repeat) {
                    // The safe call skips group names that have no matching monster group.
                    dungeon.dungeonContent.dungeonMonster.monsterGroup[it]?.monstersScript(dungeon)
                } else {
                    if (!groupAnnal.contains(it)) {
                        dungeon.dungeonContent.dungeonMonster.monsterGroup[it]?.monstersScript(dungeon)
                        // The name is recorded even when no such group exists, so a later trigger
                        // of it in this dungeon is also skipped.
                        groupAnnal.add(it)
                    }
                }
            }
        }
    }
}
