/*
 * Registers the dungeon editor subcommands, each of which routes a player's request to the editor,
 * dungeon, team and content managers held on DungeonPlus. The edit and cancel commands take a
 * dungeon name as their single dynamic argument, and tab completion offers the loaded content
 * keys. The info command takes no argument and reads the dungeon from where the player is. The
 * save and spawn bodies come from separate closure objects.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import java.util.Collections
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

@Suppress("SpellCheckingInspection")
object DungeonEditCommand {

    @CommandBody
    val edit: SimpleCommandBody = subCommand {
        dynamic {
            // Collections.list copies the key enumeration, so suggestions show the content loaded
            // at completion time.
            suggestion<ProxyPlayer> { _, _ -> Collections.list(DungeonPlus.contentManager.content.keys()) }
            execute<ProxyPlayer> { sender, context, _ ->
                val player = sender.cast<Player>()
                // Editing starts only when the player is not already in a dungeon edit world.
                if (!DungeonPlus.dungeonManager.isDungeonEditWorld(player)) {
                    // A player without a team gets a new one, so solo players can edit; the name
                    // argument is not checked against content here.
                    DungeonPlus.editorManager.edit(
                        DungeonPlus.teamManager.getTeam(player) ?: Team.create(player),
                        context.argument(0)
                    )
                } else {
                    player.sendLang("command.edit.no-mode")
                }
            }
        }
    }

    @CommandBody
    val save: SimpleCommandBody = subCommand(DungeonEditCommandSaveClosure)

    @CommandBody
    val cancel: SimpleCommandBody = subCommand {
        dynamic {
            suggestion<ProxyCommandSender> { _, _ -> Collections.list(DungeonPlus.contentManager.content.keys()) }
            // Suggestions accept any sender, but only players can run this.
            execute<ProxyPlayer> { sender, context, _ ->
                val dungeonName = context.argument(0)
                if (DungeonPlus.editorManager.cancelEditor(dungeonName)) {
                    sender.sendLang("dungeon-edit-cancel", dungeonName)
                } else {
                    // The not-editing case uses a fixed message, not a lang key.
                    sender.sendMessage("未在编辑的地牢")
                }
            }
        }
    }

    @CommandBody
    val info: SimpleCommandBody = subCommand {
        execute<ProxyPlayer> { sender, _, _ ->
            val player = sender.cast<Player>()
            // The dungeon name comes from the player's current dungeon, and a missing editor is
            // skipped silently.
            if (DungeonCommandRestrict.editDungeonOperationRestrict(player)) {
                val dungeonName = DungeonPlus.dungeonManager.getDungeonName(player)
                DungeonPlus.editorManager.getEditor(dungeonName)?.send(player, "all")
            }
        }
    }

    @CommandBody
    val spawn: SimpleCommandBody = subCommand(DungeonEditCommandSpawnClosure)
}
