/*
 * Runs the editor's interact subcommand for a player who passes the edit restriction check. It
 * resolves the player's dungeon, its interact editor and one interact chosen by two arguments,
 * then either sets the "first" flag at once or waits for a script text through an edit request,
 * re-sending the editor view afterwards.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.internal.manager.editor.DungeonEditRequest
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand

object DungeonEditorInteractCommand {

    val interact = subCommand {
        execute<ProxyPlayer> { sender, _, argument ->
            val player = sender.cast<Player>()
            if (!DungeonCommandRestrict.editDungeonOperationRestrict(player)) return@execute

            // Index 0 is not read; 1 and 2 select the interact, 3 names the script key and 4 holds
            // a flag value.
            val args = argument.split(" ")

            val editingDungeon = DungeonPlus.dungeonManager.getDungeonName(player)
            val dungeon = DungeonPlus.editorManager.getEditDungeon(editingDungeon) ?: return@execute
            val editor = DungeonPlus.editorManager.getEditor(dungeon.dungeonName)?.interactEditor ?: return@execute
            val interact = editor.getInteract(args[1], args[2])

            // With five or more tokens, args[4] goes through toBoolean, so "TRUE" gives true and
            // "yes" gives false, and args[3] is ignored.
            if (args.size > 4) {
                val value = args[4]
                interact.setScript("first", value.toBoolean(), false)
                editor.send(player, args[1], args[2])
                return@execute
            }
            // The script content is taken from the player's next chat message
            object : DungeonEditRequest() {
                override fun trigger(message: String): DungeonEditRequest {
                    // The third setScript argument is true on this path but false on the flag path
                    // above.
                    interact.setScript(args[3], message, true)
                    editor.send(player, args[1], args[2])
                    return this
                }
            }.request(player)
        }
    }

}
