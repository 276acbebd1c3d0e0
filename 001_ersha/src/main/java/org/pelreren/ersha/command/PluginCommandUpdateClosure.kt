/*
 * Adds a required player-name argument whose suggestions are the names of every online player. On
 * execution the name is resolved to an online proxy player and cast to a Bukkit Player. That
 * player is passed to AttributeAPI.updateAttribute, and then the sender gets a confirmation naming
 * that player.
 */
package org.pelreren.ersha.command

import org.bukkit.entity.Player
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponent
import org.pelreren.ersha.taboolib.common.platform.function.getProxyPlayer
import org.pelreren.ersha.taboolib.common.platform.function.onlinePlayers

internal object PluginCommandUpdateClosure : (CommandComponent) -> Unit {
    override operator fun invoke(subCommand: CommandComponent) {
        subCommand.dynamic(optional = false) {
            // Suggest the names of all online players
            suggestion<ProxyCommandSender>(uncheck = false) { _, _ ->
                onlinePlayers().map { it.name }
            }
            execute<ProxyCommandSender> { sender, context, _ ->
                getProxyPlayer(context.argument(0))?.cast<Player>()?.let {
                    AttributeAPI.updateAttribute(it)
                    sender.sendMessage("§f${it.name} Player attributes updated completely.")
                }
            }
        }
    }
}
