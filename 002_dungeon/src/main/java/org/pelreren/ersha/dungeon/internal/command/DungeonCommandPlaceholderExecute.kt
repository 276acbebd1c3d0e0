/*
 * Answers the placeholder sub command by sending the sender a stored JSON message whose key comes
 * from the typed type name.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

/**
 * Sends the JSON message of the placeholder type given as first argument.
 */
@Suppress("UnstableApiUsage")
object DungeonCommandPlaceholderExecute : (ProxyCommandSender, CommandContext<ProxyCommandSender>, String) -> Unit {

    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, argument: String) {
        // Index 0 of the context, not the argument parameter, supplies the type.
        val type: String = context.argument(0)
        // Example: type drop gives the key placeholder-drop; an unknown type is passed on
        // unchanged to the component manager.
        DungeonPlus.componentManager.sendJsonMessage(sender, "placeholder-$type")
    }

}
