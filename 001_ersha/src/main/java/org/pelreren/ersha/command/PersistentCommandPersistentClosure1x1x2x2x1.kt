/*
 * Offers one fixed completion showing the expected attribute format: tag:value pairs separated by
 * commas. The add handler later splits on those commas.
 */
package org.pelreren.ersha.command

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext

internal object PersistentCommandPersistentClosure1x1x2x2x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> List<String>? {
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>): List<String>? {
        return listOf("属性标签:值,属性标签:值,...")
    }
}
