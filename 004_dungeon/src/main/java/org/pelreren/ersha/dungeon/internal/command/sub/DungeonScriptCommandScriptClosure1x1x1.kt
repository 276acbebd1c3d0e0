/*
 * Completion for the method argument of the script command. The same list is returned whatever the
 * sender or context.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

internal object DungeonScriptCommandScriptClosure1x1x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> List<String>? {
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>): List<String>? {
        // The only method is "trigger".
        return listOf("trigger")
    }
}
