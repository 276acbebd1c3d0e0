/*
 * Supplies one fixed hint string as the completion for the source name argument. The hint warns
 * that reusing a name overwrites the earlier source.
 */
package org.pelreren.ersha.command

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext

internal object PersistentCommandPersistentClosure1x1x2x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> List<String>? {
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>): List<String>? {
        return listOf("自定义属性源名称(相同则会覆盖原先属性源)")
    }
}
