/*
 * Supplies tab-completion suggestions for the source command's player argument. It returns the
 * name of each online player from the platform adapter, and the list is empty when nobody is
 * online.
 */
package org.pelreren.ersha.command

import org.pelreren.ersha.taboolib.common.platform.PlatformFactory
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.taboolib.common.platform.service.PlatformAdapter

internal object PluginCommandSourceClosure1x1x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> List<String>? {
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>): List<String>? {
        return PlatformFactory.getService<PlatformAdapter>().onlinePlayers().map { it.name }
    }
}
