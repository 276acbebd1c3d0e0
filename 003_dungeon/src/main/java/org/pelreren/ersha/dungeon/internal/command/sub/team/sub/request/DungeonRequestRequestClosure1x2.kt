/*
 * Adds a required dynamic argument under a literal that lets a team leader refuse a pending
 * request by naming the player. Completion offers the names in the sender's team request
 * collection. Execution checks the team operation restriction and then leadership, and only then
 * calls requestOperation with UN_ACCEPT for the resolved UUID.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.RequestOperationType
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBuilder
import org.pelreren.ersha.dungeon.utils.getName
import org.pelreren.ersha.dungeon.utils.getUniqueId

internal object DungeonRequestRequestClosure1x2 : (CommandBuilder.CommandComponentLiteral) -> Unit {
    override fun invoke(literal: CommandBuilder.CommandComponentLiteral) {
        literal.dynamic(optional = false) {
            // Suggests the names of players with a pending request to the sender's team
            suggestion<ProxyPlayer> { sender, _ ->
                DungeonPlus.teamManager.getTeam(sender.uniqueId)?.request?.map { it.getName()!! } ?: ArrayList()
            }
            // Nothing happens when dungeonTeamOperationRestrict returns true for the cast sender.
            execute<ProxyPlayer> { sender, content, _ ->
                if (!DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) {
                    val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
                    // Only the team leader may answer requests
                    if (team != null && sender.uniqueId == team.leader) {
                        // The !! throws when the first argument or its UUID lookup is null, so
                        // unknown names end in an exception.
                        team.requestOperation(content.argument(0)?.getUniqueId()!!, RequestOperationType.UN_ACCEPT)
                    }
                }
            }
        }
    }
}
