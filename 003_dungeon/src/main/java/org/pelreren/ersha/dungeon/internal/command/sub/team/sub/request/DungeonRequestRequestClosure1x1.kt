/*
 * Adds a required dynamic argument under a literal that lets a team leader accept a pending
 * request by naming the player. Tab completion lists the names held in the sender's team request
 * collection. Execution first checks the team operation restriction, then confirms leadership,
 * then passes the resolved UUID to requestOperation with ACCEPT.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.RequestOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBuilder
import org.pelreren.ersha.dungeon.utils.getName
import org.pelreren.ersha.dungeon.utils.getUniqueId

internal object DungeonRequestRequestClosure1x1 : (CommandBuilder.CommandComponentLiteral) -> Unit {
    override fun invoke(literal: CommandBuilder.CommandComponentLiteral) {
        literal.dynamic(optional = false) {
            // Suggests the names of players with a pending request to the sender's team
            suggestion<ProxyPlayer> { sender, _ ->
                DungeonPlus.teamManager.getTeam(sender.uniqueId)?.request?.map { it.getName()!! } ?: ArrayList()
            }
            // The handler goes on only when dungeonTeamOperationRestrict returns false for the
            // cast sender.
            execute<ProxyPlayer> { sender, content, _ ->
                if (!DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) {
                    val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
                    // Only the team leader may answer requests
                    if (team != null && sender.uniqueId == team.leader) {
                        // The typed name is resolved to a UUID, and the !! throws if the argument
                        // or lookup yields null.
                        team.requestOperation(content.argument(0)?.getUniqueId()!!, RequestOperationType.ACCEPT)
                    }
                }
            }
        }
    }
}
