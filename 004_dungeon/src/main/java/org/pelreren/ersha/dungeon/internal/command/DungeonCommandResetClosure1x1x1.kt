/*
 * Supplies tab completion for the reset command's player argument, as the names of all players
 * online at the moment completion is requested.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.dungeon.taboolib.platform.util.onlinePlayers

internal object DungeonCommandResetClosure1x1x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> List<String>? {

    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>): List<String>? {
        return onlinePlayers.map { it.name }
    }

}
