/*
 * Offers two completions for the time argument: a hint that it is in seconds and may be
 * fractional, and the literal -1, which the add handler treats as permanent.
 */
package org.pelreren.ersha.command

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext

internal object PersistentCommandPersistentClosure1x1x2x2x2x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> List<String>? {
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>): List<String>? {
        return listOf("存在时间(单位/秒,可浮点)","-1")
    }
}
