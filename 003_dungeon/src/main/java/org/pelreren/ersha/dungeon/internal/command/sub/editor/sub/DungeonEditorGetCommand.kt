/*
 * Handles the editor get subcommand, which sends editor data back to the player. After the
 * restriction check and the edit-dungeon lookup, the second word of the argument chooses what is
 * shown: the option view, a single obstacle or monster entry, or interact data.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand

object DungeonEditorGetCommand {

    val get = subCommand {
        execute<ProxyPlayer> { sender, _, argument ->
            val player = sender.cast<Player>()

            if (!DungeonCommandRestrict.editDungeonOperationRestrict(player)) return@execute
            val args = argument.split(" ")
            val dungeon = DungeonPlus.editorManager.getEditDungeon(DungeonPlus.dungeonManager.getDungeonName(player)) ?: return@execute
            // Unlike the delete command, a missing editor does not end the command here. The safe
            // calls below then simply send nothing.
            val data = DungeonPlus.editorManager.getEditor(dungeon.dungeonName)

            when (args[1].lowercase()) {
                "option" -> data?.optionEditor?.send(player)
                "obstacle" -> data?.obstacleEditor?.send(player, args[2])
                "interact" -> {
                    // both args[2] and args[3] are needed for a single interact entry
                    if (args.size >= 4) {
                        data?.interactEditor?.send(player, args[2], args[3])
                    } else {
                        // With fewer than four words, for example only the kind, it falls back to
                        // sending the interact list.
                        data?.sendInteractList(player)
                    }
                }

                "monster" -> data?.monsterEditor?.send(player, args[2])
            }

        }
    }
}
