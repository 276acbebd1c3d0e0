/*
 * Defines the disband subcommand, which only players can run. When team commands are enabled and
 * the restriction check passes, it sends a DISBAND operation to the sender's team. This happens
 * only if the sender is that team's leader.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand

object DungeonTeamDisband {

    val disband = subCommand {
        execute<ProxyPlayer> { sender, _, _ ->
            if (!DungeonPlus.pluginManager.teamCommand) return@execute
            if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) {
                return@execute
            }
            val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
            // If the sender is in no team, or is a member but not the leader, the command ends
            // silently and sends no message.
            if (team != null && sender.uniqueId == team.leader) {
                team.playerOperation(sender.uniqueId, TeamOperationType.DISBAND)
            }
        }
    }

}
