/*
 * Parses an INIT-stage script's parameters into world rules (block breaking, block placing,
 * in-party PVP, game mode and difficulty) and applies them to a Dungeon. init stores the parsed
 * values in fields and returns the same instance. script then writes those fields onto the
 * dungeon, so init must run first for the parameters to take effect.
 */
package org.pelreren.ersha.dungeon.internal.script.init

import org.bukkit.Difficulty
import org.bukkit.GameMode
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister
class DungeonSettingScript : BasicActionScript() {
    override val type = arrayOf(ScriptType.INIT)
    override val key: String = "setting"
    override val description: ActionScriptDescription = ActionScriptDescription("设置地牢是否允许破坏/放置方块等内容")
            .type(*type)
            .sample("\$setting{break=false;place=false;mode=ADVENTURE} @init")
            .append("break", "是否可破坏[true/false]", false)
            .append("place", "是否可放置[true/false]", false)
            .append("pvp", "队内PVP伤害[true/false]", false)
            .append("mode", "游戏模式", false)
            .append("difficulty", "游戏难度", false)

    private var blockBreak: Boolean = false
    private var blockPlace: Boolean = false
    private var pvp: Boolean = false
    private var gameMode: GameMode = GameMode.ADVENTURE
    private var difficulty: Difficulty = Difficulty.NORMAL

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // String?.toBoolean() is true only for "true" in any letter case, so a missing, empty or
        // misspelled value gives false.
        blockBreak = parameter["break"].toBoolean()
        blockPlace = parameter["place"].toBoolean()
        pvp = parameter["pvp"].toBoolean()
        // Without the key, the field keeps its current value (ADVENTURE/NORMAL, or whatever an
        // earlier init on this instance set). The text is uppercased before valueOf, so "survival"
        // becomes SURVIVAL, and a name matching no constant throws IllegalArgumentException.
        if (parameter.containsKey("mode")) {
            val mode = parameter["mode"].toString().uppercase()
            gameMode = GameMode.valueOf(mode)
        }
        if (parameter.containsKey("difficulty")) {
            val level = parameter["difficulty"].toString().uppercase()
            difficulty = Difficulty.valueOf(level)
        }
        return this
    }

    /**
     * scriptType is not consulted, and all five fields are copied on every call.
     */
    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        dungeon.blockBreak = blockBreak
        dungeon.blockPlace = blockPlace
        dungeon.gameMode = gameMode
        dungeon.difficulty = difficulty
        dungeon.pvp = pvp
    }

}
