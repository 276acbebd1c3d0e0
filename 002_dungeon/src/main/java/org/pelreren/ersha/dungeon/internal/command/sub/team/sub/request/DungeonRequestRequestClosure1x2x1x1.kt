/*
 * Tab completion behind another argument of the team request commands, built the same way as its
 * sibling.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.dungeon.utils.getName

/**
 * Offers the names of the players who asked to join the sender's team.
 */
internal object DungeonRequestRequestClosure1x2x1x1 : (ProxyPlayer, CommandContext<ProxyPlayer>) -> List<String>? {
    override fun invoke(sender: ProxyPlayer, context: CommandContext<ProxyPlayer>): List<String>? {
        // No team or request list gives an empty list. Any request whose getName gives null is
        // left out.
        return DungeonPlus.teamManager.getTeam(sender.uniqueId)?.request?.mapNotNull { it.getName() } ?: ArrayList()
    }
}
