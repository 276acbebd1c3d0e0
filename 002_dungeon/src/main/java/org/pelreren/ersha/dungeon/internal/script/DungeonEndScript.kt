/*
 * Ends the dungeon from a script line. init parses the line's parameters into fields. script then
 * shows an optional chat text or title to the team and fires a DungeonEvent carrying a
 * DungeonEndEvent.TriggerScript. Unless that event is cancelled, it ends the dungeon at once or
 * through a delayed internal task. script reads only what init stored, so init has to run on the
 * same instance first.
 */
package org.pelreren.ersha.dungeon.internal.script

import java.util.Locale
import org.bukkit.Bukkit
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.dungeon.submitInternalTask

@AutoRegister
class DungeonEndScript : BasicActionScript(true) {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)

    override val key: String = "end"

    override val description = ActionScriptDescription("结束地牢")
        .type(*type)
        .sample("\$end{type=text;text=内容;reward=<true/false>;delay=0} @dungeon")
        .append("type", "提示类型[text/title]", true)
        .append("text", "提示内容[title类型时可用','隔开]", true)
        .append("reward", "是否发放通关奖励[true/false],默认true", false)
        .append("end-type", "地牢结束类型[FAILURE/COMPLETE/ALL_DEATH/LEADER_LEAVE/UNKNOWN]", false)
        .append("delay", "延迟", false)


    private var text: String? = null
    private var textType: String? = null
    private var reward = true
    private var endType: EndType = EndType.COMPLETE
    private var delay = 0

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // Ampersand colour codes become section signs, so "&aWin" is stored as "§aWin".
        text = parameter["text"]?.replace("&", "§")
        textType = parameter["type"]
        reward = parameter["reward"]?.toBoolean() ?: true
        try {
            // A missing end-type falls back to COMPLETE, and the input is uppercased, so "failure"
            // matches FAILURE.
            endType = EndType.valueOf(parameter["end-type"]?.uppercase(Locale.getDefault()) ?: EndType.COMPLETE.name)
        } catch (e: Exception) {
            // an unknown end-type keeps the current value
        }
        // When delay is given it must be an integer string; toInt throws on a value such as "1.5".
        delay = parameter["delay"]?.toInt() ?: 0
        return this
    }


    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        when (textType) {
            "text" -> dungeon.sendGroupMessage(text!!)
            "title" -> {
                // Text "Victory,Well done" gives the title "Victory" and the subtitle "Well done".
                // Without text, both title and subtitle are empty strings.
                val titles: List<String> = (text?.split(",") ?: listOf("", ""))
                dungeon.team.getPlayers(PlayerStateType.ALL).forEach {
                    if (titles.size >= 2) {
                        it.sendTitle(titles[0], titles[1], 10, 20, 10)
                    } else {
                        it.sendTitle(titles[0], "", 10, 20, 10)
                    }
                }
            }
            else -> {
            }
        }
        val eventData = DungeonEndEvent.TriggerScript(dungeon, reward, delay, endType)
        // The last argument is true when script runs off the server's main thread.
        val event = DungeonEvent(dungeon, eventData, !Bukkit.isPrimaryThread())
        event.call()
        if (event.isCancelled) {
            return
        } else {
            // Reward and delay are read back from the event's source data after the event is
            // called, while the end type still comes from the field set in init.
            val data: DungeonEndEvent.TriggerScript = event.sourceEvent!! as DungeonEndEvent.TriggerScript
            // A delay of 0 or less ends the dungeon at once. A delay of 40 hands the end to a task
            // named dungeon-delay-end with the value 40.
            if (data.delay < 1) {
                dungeon.end(data.reward, endType)
            } else {
                dungeon.submitInternalTask("dungeon-delay-end", data.delay, true) {
                    it.end(data.reward, endType)
                }
            }
        }
    }
}
