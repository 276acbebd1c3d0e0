/*
 * Reloads the plugin, then sends the sender the "command.reload" language message, as a function
 * object invoked with a sender, command context and argument string.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

internal object DungeonCommandReloadClosure1x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>, String) -> Unit {

    /**
     * The context and argument are not read.
     */
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, argument: String) {
        DungeonPlus.instance.reloadPlugin()
        // Sent only after reloadPlugin returns; if the reload throws, no message goes out.
        sender.sendLang("command.reload")
    }

}
