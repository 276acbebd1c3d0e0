/*
 * Returns componentManager.placeholderPlugin as the completion list for a command argument. Sender
 * and context are ignored, so every sender gets the same list.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

internal object DungeonCommandPlaceholderClosure1x1x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> List<String>? {
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>): List<String>? {
        // The plugins that registered placeholders.
        return DungeonPlus.componentManager.placeholderPlugin
    }
}
