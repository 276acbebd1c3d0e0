/*
 * Handles the team leader-transfer subcommand, which takes one required player argument suggested
 * by DungeonTeamTransferTransferClosure1x1x1. When the sender passes the switch and restriction
 * checks and leads a team, a LEADER_TRANSFER operation is issued on that team for the named
 * player's unique id.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent
import org.pelreren.ersha.dungeon.utils.getUniqueId

internal object DungeonTeamTransferTransferClosure : Function1<CommandComponent, Unit> {

    override fun invoke(subCommand: CommandComponent) {
        subCommand.dynamic(optional = false) {
            suggestion(ProxyPlayer::class.java, false, DungeonTeamTransferTransferClosure1x1x1)
            execute(ProxyPlayer::class.java) { sender, content, _ ->
                if (!DungeonPlus.pluginManager.teamCommand) return@execute
                // sender.cast<Player>() gives the Bukkit Player that the restriction check takes.
                // A true result ends the command with no reply.
                if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast<Player>())) return@execute

                // Only the leader may hand leadership to the named member
                val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
                if (team != null && sender.uniqueId == team.leader) {
                    // getUniqueId yields null for a name it cannot resolve, and that ends the
                    // command silently.
                    val uniqueId = getUniqueId(content.argument(0)) ?: return@execute
                    // Team membership of the target is left to
                    // playerOperation.
                    team.playerOperation(uniqueId, TeamOperationType.LEADER_TRANSFER)
                }
            }
        }
    }
}
