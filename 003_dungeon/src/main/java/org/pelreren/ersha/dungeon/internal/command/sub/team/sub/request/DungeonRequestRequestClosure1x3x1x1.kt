/*
 * Offers the names of all online players as completion candidates.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.onlinePlayers

internal object DungeonRequestRequestClosure1x3x1x1 : (ProxyPlayer, CommandContext<ProxyPlayer>) -> List<String>? {
    override fun invoke(sender: ProxyPlayer, context: CommandContext<ProxyPlayer>): List<String>? {
        // The sender and context are ignored, and a list is returned even when empty.
        return onlinePlayers().map { it.name }
    }
}
