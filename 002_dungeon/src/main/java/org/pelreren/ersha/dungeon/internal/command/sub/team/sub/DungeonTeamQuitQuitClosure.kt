/*
 * Handles the team quit subcommand. Once the team-command switch and the restriction check pass,
 * the sender's own team receives a QUIT operation for the sender.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

internal object DungeonTeamQuitQuitClosure : Function1<CommandComponent, Unit> {

    override fun invoke(subCommand: CommandComponent) {
        subCommand.execute(ProxyPlayer::class.java) { sender, _, _ ->
            if (!DungeonPlus.pluginManager.teamCommand) return@execute
            if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast<Player>())) return@execute

            // The safe call turns a sender without a team into a silent no-op. No leader check is
            // made here, unlike kick and disband, so what happens when a leader quits is decided
            // by playerOperation.
            DungeonPlus.teamManager.getTeam(sender.uniqueId)?.playerOperation(sender.uniqueId, TeamOperationType.QUIT)
        }
    }
}
