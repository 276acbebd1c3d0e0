/*
 * Runs the interact editor command: after a restriction check it finds the dungeon the player is
 * editing and that dungeon's interact editor. It then either stores a boolean script flag from the
 * arguments and calls send for the same entry, or opens a prompt asking the player for the value.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

internal object DungeonEditorInteractCommandInteractClosure : (CommandComponent) -> Unit {
    override fun invoke(component: CommandComponent) {
        component.execute<ProxyPlayer> { sender, _, argument ->
            val player = sender.cast<Player>()
            // A false restriction result ends the command with no further action here.
            if (!DungeonCommandRestrict.editDungeonOperationRestrict(player)) return@execute
            // Split on single spaces, args[1] and args[2] select the interact entry, args[3] names
            // the flag and args[4] holds its value.
            val args = argument.split(" ")
            val editDungeonName = DungeonPlus.dungeonManager.getDungeonName(player)
            // A missing edit dungeon or editor also ends the command silently.
            val editDungeon = DungeonPlus.editorManager.getEditDungeon(editDungeonName) ?: return@execute
            val interactEditor = DungeonPlus.editorManager.getEditor(editDungeon.dungeonName)?.interactEditor ?: return@execute
            val interactScript = interactEditor.getInteract(args[1], args[2])
            // A value given on the command line is applied directly, otherwise the player is asked for it
            if (args.size > 4) {
                // Unknown keys store nothing, yet send still runs; for "x a b first TRUE",
                // toBoolean ignores case and stores true.
                when (args[3]) {
                    "first" -> interactScript.setScript("first", args[4].toBoolean(), false)
                    "auto-start" -> interactScript.setScript("auto-start", args[4].toBoolean(), false)
                }
                interactEditor.send(player, args[1], args[2])
            } else {
                DungeonEditorInteractCommandInteractClosure1x1x1(interactScript, args, interactEditor, player).request(player)
            }
        }
    }
}
