/*
 * Handles the team kick subcommand, which takes one player argument with suggestions from
 * DungeonTeamKickKickClosure1x1x1. When the sender passes the switch and restriction checks and
 * leads a team, the named player is resolved to a unique id. A KICK operation is then issued for
 * that id on the leader's team.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent
import org.pelreren.ersha.dungeon.utils.getUniqueId

internal object DungeonTeamKickKickClosure : Function1<CommandComponent, Unit> {

    override fun invoke(subCommand: CommandComponent) {
        // optional = false marks the player argument as required, and argument 0 of the content is
        // read from it below.
        subCommand.dynamic(optional = false) {
            suggestion(ProxyPlayer::class.java, false, DungeonTeamKickKickClosure1x1x1)
            execute(ProxyPlayer::class.java) { sender, content, _ ->
                if (!DungeonPlus.pluginManager.teamCommand) return@execute
                if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast<Player>())) return@execute

                // Only the leader may kick the named member
                val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
                // A sender who has no team or is not its leader stops here with no reply. The name
                // is resolved only after this leader check passes.
                if (team != null && sender.uniqueId == team.leader) {
                    val uniqueId = getUniqueId(content.argument(0)) ?: return@execute
                    // Stops when the name resolves to null; whether the target is in this team is
                    // left to playerOperation.
                    team.playerOperation(uniqueId, TeamOperationType.KICK)
                }
            }
        }
    }
}
