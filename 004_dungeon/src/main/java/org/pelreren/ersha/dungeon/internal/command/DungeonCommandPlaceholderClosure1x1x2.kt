/*
 * Sends the JSON component whose key is "placeholder-" followed by the typed name. For example,
 * the name "kills" sends the component "placeholder-kills".
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

internal object DungeonCommandPlaceholderClosure1x1x2 : (ProxyCommandSender, CommandContext<ProxyCommandSender>, String) -> Unit {

    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, action: String) {
        val name = context["name"]
        DungeonPlus.componentManager.sendJsonMessage(sender, "placeholder-${name}")
    }

}
