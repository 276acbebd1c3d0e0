/*
 * Recalculates a named player's attributes on request. The "name" argument is resolved to a
 * player, and if that player is online, the attributes are updated through AttributeAPI and the
 * sender gets a confirmation.
 */
package org.pelreren.ersha.command

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.taboolib.common.platform.command.player

internal object PluginCommandUpdateClosure1x1x2 : (ProxyCommandSender, CommandContext<ProxyCommandSender>, String) -> Unit {


    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, argument: String) {
        val player = context.player("name").cast<Player>()
        // An offline player gets no update, and the sender gets no message.
        if (player.isOnline) {
            AttributeAPI.updateAttribute(player as LivingEntity)
            sender.sendMessage("§f${player.name} Player attributes updated completely.")
        }
    }

}
