/*
 * Handles the team disband subcommand. The sender must pass the team-command switch and the
 * restriction check, and must lead a team, before a DISBAND operation is issued for the sender on
 * that team.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

internal object DungeonTeamDisbandDisbandClosure : Function1<CommandComponent, Unit> {

    override fun invoke(subCommand: CommandComponent) {
        subCommand.execute(ProxyPlayer::class.java) { sender, _, _ ->
            if (!DungeonPlus.pluginManager.teamCommand) return@execute
            if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast<Player>())) return@execute

            // Only the leader may disband the team
            val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
            // A sender with no team, or a member who is not the leader, gets no message.
            if (team != null && sender.uniqueId == team.leader)
                team.playerOperation(sender.uniqueId, TeamOperationType.DISBAND)
        }
    }
}
