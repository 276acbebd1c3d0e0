/*
 * Provides the kether action script, which runs one or more Kether groups for a dungeon through
 * KetherHandler. init stores the group list and arguments, and script picks the target players
 * from the script type, then runs each group in list order and discards the results.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.kether.script

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.extension.kether.KetherHandler

@AutoRegister
class DungeonKetherScript : BasicActionScript() {

    override val type =
        arrayOf(ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    override val key = "kether"
    override val description = ActionScriptDescription("触发 Kether 脚本组")
        .type(*type)
        .sample("\$kether{group=脚本组,...;args=参数值,...} @dungeon")
        .append("group", "脚本组名称,多个可用','隔开", true)

    private var group: List<String>? = null
    private var args: Array<String> = arrayOf()

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        group = parameter["group"]?.toList()
        args = parameter["args"]?.toList()?.toTypedArray() ?: arrayOf()
        return this
    }

    override fun script(dungeon: Dungeon, trigger: Entity?, scriptType: ScriptType) {
        // Without a group parameter the action does nothing.
        val groups = group ?: return
        val players = when (scriptType) {
            ScriptType.TRIGGER_SELF -> {
                // The cast assumes the trigger is a player; a null or non-player trigger makes it
                // throw.
                listOf(trigger as Player)
            }
            ScriptType.PLAYER -> {
                // With more than one team member, the handler runs each group once per player.
                dungeon.team.getPlayers(PlayerStateType.ALL)
            }
            else -> {
                // Dungeon-level runs pass null so each group runs once without a player.
                null
            }
        }
        groups.forEach {
            KetherHandler.runToDungeon(it, dungeon, players, args)
        }
    }
}
