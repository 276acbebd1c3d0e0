/*
 * Supplies tab-completion candidates for a player argument by mapping the current online players
 * to their names on every request. The result is never null, though the type allows it.
 */
package org.pelreren.ersha.command

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.taboolib.platform.util.onlinePlayers

// Suggests the names of all online players
internal object PersistentCommandPersistentClosure1x1x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> List<String>? {
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>): List<String>? {
        return onlinePlayers.map { it.name }
    }
}
