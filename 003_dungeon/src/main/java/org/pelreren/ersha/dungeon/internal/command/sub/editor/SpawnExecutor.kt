/*
 * Sets the default spawn of the player's current dungeon to the player's own location, once the
 * edit restriction check passes.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

internal object SpawnExecutor : Function3<ProxyPlayer, CommandContext<ProxyPlayer>, String, Unit> {

    override fun invoke(player: ProxyPlayer, context: CommandContext<ProxyPlayer>, text: String) {
        val sender = player.cast<Player>()
        if (DungeonCommandRestrict.editDungeonOperationRestrict(sender)) {
            // If there is no editor for the dungeon, or the editor has no content, the ?. chain
            // skips the update without any error.
            DungeonPlus.editorManager.getEditor(DungeonPlus.dungeonManager.getDungeonName(sender))?.dungeonContent
                ?.setDefaultSpawn(sender.location)
            // This message is sent whenever the restriction check passes, even when the ?. chain
            // above did not set the spawn.
            sender.sendLang("command.edit.default-spawn")
        }
    }

}
