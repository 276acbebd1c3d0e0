/*
 * Runs the editor's remove subcommand for a player who passes the edit restriction check. The
 * first argument picks one of four sub-editors of the player's dungeon, and the next three are
 * passed to that sub-editor's remove. Only interact removals send the editor view back to the
 * player afterwards.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.internal.manager.editor.DungeonEditor
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand

object DungeonEditorRemoveCommand {

    val remove = subCommand {
        execute<ProxyPlayer> { sender, _, argument ->
            val player = sender.cast<Player>()
            if (!DungeonCommandRestrict.editDungeonOperationRestrict(player)) return@execute

            // At least five tokens are read: 1 is the editor type, 2 and 3 are keys and 4 is an
            // optional number.
            val args = argument.split(" ")

            val editingDungeon = DungeonPlus.dungeonManager.getDungeonName(player)
            val dungeon = DungeonPlus.editorManager.getEditDungeon(editingDungeon) ?: return@execute
            val editor = DungeonPlus.editorManager.getEditor(dungeon.dungeonName) ?: return@execute
            // Matching is case-insensitive, so "Monster" picks the monster editor, and any other
            // type ends the command without a message.
            val subEditor: DungeonEditor? = when (args[1].lowercase()) {
                "option" -> DungeonPlus.editorManager.getEditor(dungeon.dungeonName)?.optionEditor
                "obstacle" -> DungeonPlus.editorManager.getEditor(dungeon.dungeonName)?.obstacleEditor
                "interact" -> DungeonPlus.editorManager.getEditor(dungeon.dungeonName)?.interactEditor
                "monster" -> DungeonPlus.editorManager.getEditor(dungeon.dungeonName)?.monsterEditor
                else -> return@execute
            }
            // toIntOrNull turns a non-numeric args[4], such as "x", into null, and remove receives
            // that null.
            subEditor?.remove(player, args[2], args[3], args[4].toIntOrNull())
            // The view is sent again with the same two keys that were passed to remove.
            if (args[1].lowercase() == "interact") {
                editor.interactEditor.send(player, args[2], args[3])
            }
        }
    }

}
