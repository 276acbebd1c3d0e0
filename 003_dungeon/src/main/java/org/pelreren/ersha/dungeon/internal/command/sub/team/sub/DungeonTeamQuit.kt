/*
 * Player-only subcommand that takes the sender out of their current team, but only if team
 * commands are enabled and the restriction check lets the player through; if either check fails,
 * it stops without sending any message.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand

object DungeonTeamQuit {

    val quit: SimpleCommandBody = subCommand {
        execute<ProxyPlayer> { sender, _, _ ->
            if (!DungeonPlus.pluginManager.teamCommand) return@execute
            if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) return@execute
            // If the sender has no team, getTeam returns null and the safe call skips the QUIT
            // operation.
            DungeonPlus.teamManager.getTeam(sender.uniqueId)?.playerOperation(sender.uniqueId, TeamOperationType.QUIT)
        }
    }
}
