/*
 * Registers the editor "create" subcommand, which starts creating a monster, interact or obstacle
 * in the dungeon the player is editing. Each kind builds a DungeonEditRequest subclass whose
 * trigger passes the message string to that editor's create. Interact creation also needs an
 * identifier token; without it the player gets a JSON message for "interact" and no request is
 * made.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.internal.manager.editor.DungeonEditRequest
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand

object DungeonEditorCreateCommand {

    val create = subCommand {
        execute<ProxyPlayer> { sender, _, argument ->
            val player = sender.cast<Player>()
            if (!DungeonCommandRestrict.editDungeonOperationRestrict(player)) return@execute
            // args[1] names the kind; args[2] is read only by the interact branch.
            val args = argument.split(" ")
            val name = DungeonPlus.dungeonManager.getDungeonName(player)
            // Only players currently editing a dungeon may create entries
            DungeonPlus.editorManager.getEditDungeon(name) ?: return@execute
            // Lowercased, so kind matching ignores case; unknown kinds do nothing.
            when (args[1].lowercase()) {
                "monster" -> object : DungeonEditRequest() {
                    override fun trigger(message: String): DungeonEditRequest {
                        // Monster and obstacle creation pass the player and message, with no
                        // further tokens.
                        editor.monsterEditor.create(player, message)
                        return this
                    }
                }.request(player)
                "interact" -> {
                    // Three tokens means an identifier follows the kind, e.g. "create interact
                    // door" gives args[2] = "door".
                    if (args.size >= 3) {
                        object : DungeonEditRequest() {
                            override fun trigger(message: String): DungeonEditRequest {
                                // Receives the identifier instead of the player, then the
                                // refreshed interact list is sent to the player.
                                editor.interactEditor.create(args[2], message)
                                editor.sendInteractList(player)
                                return this
                            }
                        }.request(player)
                    } else {
                        DungeonPlus.componentManager.sendJsonMessage(player, "interact")
                    }
                }
                "obstacle" -> object : DungeonEditRequest() {
                    override fun trigger(message: String): DungeonEditRequest {
                        editor.obstacleEditor.create(player, message)
                        return this
                    }
                }.request(player)
            }
        }
    }


}
