/*
 * Handles the editor edit subcommand, but the change is deferred rather than applied at once. Each
 * recognised kind builds a one-off DungeonEditRequest and registers it for the player with
 * request. The edit runs only when that request's trigger later receives a message. The option,
 * obstacle, interact and monster branches all pass args[2], args[3] and args[4] together with that
 * message to their editor's edit method.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.internal.manager.editor.DungeonEditRequest
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand

object DungeonEditorEditCommand {

    val edit = subCommand {
        execute<ProxyPlayer> { sender, _, argument ->
            val player = sender.cast<Player>()

            if (!DungeonCommandRestrict.editDungeonOperationRestrict(player)) return@execute
            val args = argument.split(" ")
            // This lookup ends the command early when the player's dungeon has no edit session, so
            // no request is registered in that case.
            val dungeon = DungeonPlus.editorManager.getEditDungeon(DungeonPlus.dungeonManager.getDungeonName(player)) ?: return@execute

            when (args[1].lowercase()) {
                "option" -> {
                    object : DungeonEditRequest() {
                        /**
                         * The message passed to trigger becomes the value argument of edit. The
                         * words captured from the command line pick which field it goes to.
                         */
                        override fun trigger(message: String): DungeonEditRequest {
                            // editor here is reached through DungeonEditRequest, not defined in
                            // this command. args[4].toIntOrNull() turns "3" into 3 and any
                            // non-numeric word into null.
                            editor.optionEditor.edit(player, args[2], args[3], message, args[4].toIntOrNull())
                            // Returning this hands the same request back to whoever called
                            // trigger.
                            return this
                        }
                    }.request(player)
                }

                "obstacle" -> {
                    object : DungeonEditRequest() {
                        override fun trigger(message: String): DungeonEditRequest {
                            editor.obstacleEditor.edit(player, args[2], args[3], message, args[4].toIntOrNull())
                            return this
                        }
                    }.request(player)
                }

                "interact" -> {
                    object : DungeonEditRequest() {
                        override fun trigger(message: String): DungeonEditRequest {
                            editor.interactEditor.edit(player, args[2], args[3], message, args[4].toIntOrNull())
                            // Only the interact branch re-sends the changed entry to the player
                            // after editing.
                            editor.interactEditor.send(player, args[2], args[3])
                            return this
                        }
                    }.request(player)
                }

                "monster" -> {
                    object : DungeonEditRequest() {
                        override fun trigger(message: String): DungeonEditRequest {
                            editor.monsterEditor.edit(player, args[2], args[3], message, args[4].toIntOrNull())
                            return this
                        }
                    }.request(player)
                }
            }
        }
    }
}
