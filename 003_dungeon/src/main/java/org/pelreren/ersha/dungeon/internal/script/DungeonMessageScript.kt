/*
 * Sends a chat line or a title to dungeon players. init stores the text and the message type.
 * Under TRIGGER_SELF with a player trigger, script sends to that player alone; in every other case
 * it sends to the whole group or to all team players.
 */
package org.pelreren.ersha.dungeon.internal.script

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

/**
 * @述:
 *  $message{type=text;text=内容} @dungeon
 *  $message{type=title;text=title,subtitle} @dungeon
 */
@AutoRegister
class DungeonMessageScript : BasicActionScript() {

    override val type: Array<ScriptType> = arrayOf(
        ScriptType.TRIGGER_SELF,
        ScriptType.DUNGEON,
        ScriptType.PLAYER,
        ScriptType.SYSTEM,
        ScriptType.INIT
    )
    override val key: String = "message"
    override val description: ActionScriptDescription = ActionScriptDescription(
        "对地牢玩家发送一条消息 (支持SELF占位符)"
    ).apply {
        type(*this@DungeonMessageScript.type)
        sample("\$message{type=text;text=内容} @dungeon")
        append("type", "提示类型[text/title]", true)
        append("text", "提示内容[title类型时可用','隔开]", true)
    }

    private var text: String? = null
    private var textType: String? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // & becomes §, so colour codes written as "&c" display in chat and titles.
        this.text = parameter["text"]?.replace("&", "§")
        this.textType = parameter["type"]
        return this
    }

    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        if (this.textType != null) {
            if (this.textType == "text") {
                // Only a self-triggered run whose trigger is a player gets a private message;
                // other script types, or a non-player trigger, go to the group.
                if (scriptType == ScriptType.TRIGGER_SELF && trigger is Player)
                    dungeon.sendPlayerMessage(trigger, this.text!!)
                else
                    dungeon.sendGroupMessage(this.text!!)
            } else if (this.textType == "title") {
                // "Boss,Defeat it" splits into title "Boss" and subtitle "Defeat it"; without a
                // comma the subtitle is empty, and the numbers are fade-in, stay and fade-out
                // ticks.
                val args: List<String> = this.text?.split(",") ?: listOf("", "")
                if (scriptType == ScriptType.TRIGGER_SELF && trigger is Player) {
                    if (args.size >= 2)
                        trigger.sendTitle(args[0], args[1], 10, 20, 10)
                    else
                        trigger.sendTitle(args[0], "", 10, 20, 10)
                } else {
                    // PlayerStateType.ALL selects the players that receive the title when it is
                    // not sent to the trigger alone.
                    dungeon.team.getPlayers(PlayerStateType.ALL)
                        .forEach { player ->
                            if (args.size >= 2)
                                player.sendTitle(args[0], args[1], 10, 20, 10)
                            else
                                player.sendTitle(args[0], "", 10, 20, 10)
                        }
                }
            }
        }
    }
}
