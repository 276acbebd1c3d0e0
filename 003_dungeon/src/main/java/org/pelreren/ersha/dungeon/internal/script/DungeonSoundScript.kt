/*
 * Plays one configured sound to dungeon players. init resolves the "type" parameter once into
 * soundType, and script reads that field on every run, so init must run first. A failed lookup
 * leaves the action silent. DUNGEON and PLAYER runs reach the whole team, while TRIGGER_SELF
 * reaches only a triggering player.
 */
package org.pelreren.ersha.dungeon.internal.script

import org.bukkit.Sound
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

@AutoRegister
class DungeonSoundScript : BasicActionScript() {

    override val type = arrayOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    override val key: String = "sound"
    override val description = ActionScriptDescription("传送").type(*type).sample("$$key{type=音效类型} @dungeon")
        .append("type", "音效类型", true)

    /**
     * Null means there is no usable sound, and script then does nothing.
     */
    private var soundType: Sound? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        try {
            // The lookup is by constant name, e.g. "ENTITY_PLAYER_LEVELUP". A missing parameter
            // becomes the text "null", which matches no constant and also lands in the catch.
            soundType = Sound.valueOf(parameter["type"].toString())
        } catch (e: IllegalArgumentException) {
            // Resetting to null drops a sound left by an earlier init on this instance. The
            // console message names the dungeon and the rejected value.
            soundType = null
            console().sendLang(
                "action-script-parameter", dungeon.dungeonName,
                "Sound",
                "type",
                "当前服务器版本无法使用 ${parameter["type"]} 类型音效"
            )
        }
        return this
    }

    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        soundType?.let { sound ->
            when (scriptType) {
                ScriptType.DUNGEON, ScriptType.PLAYER -> {
                    // Volume and pitch are both 1, and each player hears the sound at their own
                    // location.
                    dungeon.team.getPlayers(PlayerStateType.ALL).forEach { player ->
                        player.playSound(player.location, sound, 1F, 1F)
                    }
                }
                ScriptType.TRIGGER_SELF -> {
                    (trigger as? Player)?.let {
                        it.playSound(it.location, sound, 1F, 1F)
                    }
                }
                else -> {}
            }
        }
    }
}
