/*
 * Defines the kick subcommand, which takes one dynamic argument naming a player. Tab completion
 * offers the names of the sender's online teammates. On execution, the same enabled and
 * restriction checks gate the command. Then the sender's team is looked up, and only its leader
 * may send KICK for the player the argument names.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.utils.getUniqueId

object DungeonTeamKick {

    val kick = subCommand {
        dynamic {
            suggestion<ProxyPlayer> { sender, _ ->
                DungeonPlus.teamManager
                    .getTeamPlayers(
                        sender.castSafely<Player>()!!,
                        PlayerStateType.ONLINE
                    )
                    .map {
                        it.name
                    }
            }
            execute<ProxyPlayer> { sender, content, _ ->
                if (!DungeonPlus.pluginManager.teamCommand) return@execute
                if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) {
                    return@execute
                }
                // When the sender is in no team, the command stops silently.
                val team = DungeonPlus.teamManager.getTeam(sender.uniqueId) ?: return@execute
                if (sender.uniqueId == team.leader) {
                    // The typed name is converted to a unique id, and the !! throws if the name
                    // cannot be resolved.
                    val uniqueId = content.argument(0).getUniqueId()!!
                    team.playerOperation(uniqueId, TeamOperationType.KICK)
                }
            }
        }
    }

}
