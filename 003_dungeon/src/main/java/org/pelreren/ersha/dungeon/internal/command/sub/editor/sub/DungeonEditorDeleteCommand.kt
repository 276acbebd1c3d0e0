/*
 * Handles the editor delete subcommand. After the restriction check, it looks up the player's
 * dungeon under edit and that dungeon's editor data, and stops quietly if either is missing. The
 * second word of the argument picks the editor that removes the entry.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand

object DungeonEditorDeleteCommand {

    val delete = subCommand {
        execute<ProxyPlayer> { sender, _, argument ->
            val player = sender.cast<Player>()

            if (!DungeonCommandRestrict.editDungeonOperationRestrict(player)) return@execute
            val args = argument.split(" ")
            val dungeon = DungeonPlus.editorManager.getEditDungeon(DungeonPlus.dungeonManager.getDungeonName(player)) ?: return@execute
            val data = DungeonPlus.editorManager.getEditor(dungeon.dungeonName) ?: return@execute

            // A kind outside these three does nothing. Obstacle and monster take one key, while
            // interact needs two.
            when (args[1].lowercase()) {
                "obstacle" -> data.obstacleEditor.delete(player, args[2])
                "interact" -> {
                    data.interactEditor.delete(args[2], args[3])
                    // After an interact removal, the remaining interact list is sent back to the
                    // player.
                    data.sendInteractList(player)
                }

                "monster" -> data.monsterEditor.delete(player, args[2])
            }

        }
    }
}
