/*
 * Ends the dungeon, optionally announcing it to the team first. init copies the parameters into
 * fields, so it must run before script. With a positive delay, script records the task id in the
 * dungeon's meta data and gives DungeonPlus.taskManager a synchronous task that ends the dungeon
 * later.
 */
package org.pelreren.ersha.dungeon.internal.script

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.TaskManagerRunTaskInlinedGetOrDefaultClosure
import org.pelreren.ersha.dungeon.internal.manager.task.BasicTask
import org.pelreren.ersha.dungeon.internal.manager.task.Task

/**
 * @述:
 *  $end{type=text;text=内容;reward=<true/false>;delay=0} @dungeon
 *  @dungeon 结束地牢
 */
@AutoRegister
class DungeonEndScript : BasicActionScript() {

    /**
     * Declared above description because that initializer spreads this array; if it were declared
     * below, it would still be uninitialized when the apply block reads it.
     */
    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)
    override val key: String = "end"
    override val description: ActionScriptDescription = ActionScriptDescription(
        "结束地牢"
    ).apply {
        type(*type)
        sample("\$end{type=text;text=内容;reward=<true/false>;delay=0} @dungeon")
        append("type", "提示类型[text/title]", true)
        append("text", "提示内容[title类型时可用','隔开]", true)
        append("reward", "是否发放通关奖励[true/false],默认true", false)
        append("end-type", "地牢结束类型[FAILURE/COMPLETE/ALL_DEATH/LEADER_LEAVE/UNKNOWN]", false)
        append("delay", "延迟", false)
    }

    private var text: String? = null
    private var textType: String? = null
    internal var reward = true
    internal var endType = EndType.COMPLETE
    private var delay: Int = 0


    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // Every & becomes §, the chat colour-code sign, so "&aDone" shows as green "Done".
        this.text = parameter["text"]?.replace("&", "§")
        this.textType = parameter["type"]
        this.reward = parameter["reward"]?.toBoolean() ?: true
        try {
            // Upper-casing lets "failure" match FAILURE; an unknown name makes valueOf throw, and
            // the catch leaves endType at its current value, COMPLETE on a fresh instance.
            this.endType = EndType.valueOf(parameter["end-type"]?.toUpperCase() ?: "COMPLETE")
        } catch (e: Exception) {
        }
        this.delay = parameter["delay"]?.toInt() ?: 0
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        if (this.textType != null) {
            if (this.textType == "text") {
                dungeon.sendGroupMessage(this.text!!)
            } else if (this.textType == "title") {
                // "Win,Well done" gives title "Win" and subtitle "Well done"; "Win" alone gives an
                // empty subtitle; the numbers are fade-in, stay and fade-out ticks.
                val args: List<String> = this.text?.split(",") ?: listOf("", "")
                dungeon.team.getPlayers(PlayerStateType.ALL)
                    .forEach { player ->
                        if (args.size >= 2)
                            player.sendTitle(args[0], args[1], 10, 20, 10)
                        else
                            player.sendTitle(args[0], "", 10, 20, 10)
                    }
            }
        }
        // A delay of zero or less ends the dungeon at once and schedules nothing.
        if (this.delay < 1) {
            dungeon.end(this.reward, this.endType)
            return
        }
        val id = "dungeon-delay-end"
        val time = this.delay
        val taskData: MutableList<String> =
            dungeon.dungeonMeta.data.computeIfAbsent("dungeon-plugin-task", TaskManagerRunTaskInlinedGetOrDefaultClosure()) as MutableList<String>
        taskData.add(id)
        // The lambda reads reward and endType when it runs, so an init on this instance before
        // then changes what the delayed end uses.
        val task: Task = BasicTask().action { dungeon.end(this.reward, this.endType) }
        task.time = time
        task.id = id
        task.sync = true
        DungeonPlus.taskManager.runTask(id, task)
    }
}
