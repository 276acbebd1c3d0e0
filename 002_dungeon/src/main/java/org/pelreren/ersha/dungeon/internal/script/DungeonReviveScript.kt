/*
 * Revives every dead team member from a script line, after showing an optional chat text or title
 * to the whole team. init stores the text, its display type and the spawn flag, and script uses
 * them, so init must run first.
 */
package org.pelreren.ersha.dungeon.internal.script

import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonReviveScript : BasicActionScript() {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)

    override val key: String = "revive"

    override val description = ActionScriptDescription("复活已死亡的队员")
        .type(*type)
        .sample("\$revive{type=text;text=内容;default=false} @dungeon")
        .append("type", "提示类型[text/title]", true)
        .append("text", "提示内容[title类型时可用','隔开]", true)
        .append("default", "出生点复活(否则原地复活)", true)


    private var text: String? = null
    private var textType: String? = null

    private var reviveAtSpawn: Boolean = false

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // Ampersands become section signs for colour codes.
        text = parameter["text"]?.replace("&", "§")
        textType = parameter["type"]
        // parseBoolean returns false for a missing value or for anything other than "true"
        // ignoring case. Leaving out default therefore passes false.
        reviveAtSpawn = java.lang.Boolean.parseBoolean(parameter["default"])
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        when (textType) {
            "text" -> dungeon.sendGroupMessage(text!!)
            "title" -> {
                // Text "Revived,Go on" yields the title "Revived" and the subtitle "Go on". A
                // single part leaves the subtitle empty.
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
        // Only players in the DEATH state are revived. The message above is sent even when nobody
        // is dead.
        dungeon.team.getPlayers(PlayerStateType.DEATH).forEach {
            dungeon.revive(it, reviveAtSpawn, true)
        }
    }
}
