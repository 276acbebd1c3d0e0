/*
 * Player-only subcommand that gives team leadership to the player named in its one argument. Tab
 * completion lists the names of the sender's online teammates. Running it checks that team
 * commands are enabled, the restriction check passes, and the sender has a team and leads it; if
 * any check fails, it stops without a message.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.utils.getUniqueId

object DungeonTeamTransfer {

    val transfer: SimpleCommandBody = subCommand {
        dynamic {
            // The !! means the sender must be a Bukkit Player when suggestions are built.
            suggestion<ProxyPlayer>(uncheck = false) { sender, _ ->
                DungeonPlus.teamManager.getTeamPlayers(sender.castSafely<Player>()!!, PlayerStateType.ONLINE).map { it.name }
            }

            execute<ProxyPlayer> { sender, content, _ ->
                if (!DungeonPlus.pluginManager.teamCommand) return@execute
                if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) return@execute
                val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
                if (team == null) return@execute
                // Only the current leader can transfer leadership.
                if (sender.uniqueId != team.leader) return@execute
                // getUniqueId turns the typed name into a UUID, and the operation then runs with
                // the target's id, not the sender's.
                content.argument(0).getUniqueId()!!.let { team.playerOperation(it, TeamOperationType.LEADER_TRANSFER) }
            }
        }
    }
}
