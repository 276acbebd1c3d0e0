/*
 * Shows where a named online player's attribute values come from. The first argument is matched to
 * an online player, and that player's attribute data is read through AttributeAPI. One hoverable
 * line is sent per API source, showing its values, its bonus values and, for persistent sources,
 * when it expires. Three total lines follow, and the percentage total comes from the central store
 * when it is enabled.
 */
package org.pelreren.ersha.command

import java.util.Date
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.taboolib.common.platform.PlatformFactory
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.taboolib.common.platform.service.PlatformAdapter
import org.pelreren.ersha.taboolib.module.chat.Components

internal object PluginCommandSourceClosure1x1x2 : (ProxyCommandSender, CommandContext<ProxyCommandSender>, String) -> Unit {
    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, argument: String) {
        // The raw first argument is used, so any typed text reaches the lookup below even if it is
        // not a completion suggestion.
        val name = context.argument(0)
        // The name is matched ignoring case, and the first match wins. If no player matches, the
        // command returns without sending the sender any message.
        val player = PlatformFactory.getService<PlatformAdapter>().onlinePlayers().firstOrNull {
            it.name.equals(name, true)
        }?.cast<Player>() ?: return

        val attr = AttributeAPI.getAttrData(player as LivingEntity)
        sender.sendMessage("§f${player.name} 玩家属性来源(API) :")
        attr.apiSourceAttribute.forEach { (source, holder) ->
            val lines = StringBuffer()
            val sourceList = holder.toList()
            // The holder's lines are joined with a newline between them and none at the end, so
            // three lines give "a\nb\nc" as the hover text.
            sourceList.forEachIndexed { index, line ->
                lines.append(line)
                if (index != sourceList.lastIndex) lines.append('\n')
            }
            // This is null when the player has no persistent store or the source is not
            // persistent, and in that case the expiry part is left off.
            val persistent = attr.persistent?.getPersistentSource(source)
            Components.empty().append("  §f$source").append(" ").append("§f(§6属性值§f)")
                .hoverText(lines.toString()).append(" ").append("§f(§6加成值§f)")
                .hoverText(holder.tempPercentage.toList().toString()).also {
                    // A stored date of -1 marks a permanent source. Any other value is treated as
                    // epoch milliseconds by Date and formatted with the plugin's shared date
                    // format.
                    if (persistent != null) {
                        it.append(" ").append("§f(§6失效时间§f)")
                            .hoverText(if (persistent.date == -1L) "永久生效"
                            else AttributePlus.date.format(Date(persistent.date)) + " 失效")
                    }
                }.sendTo(sender)
        }

        sender.sendMessage("§f统计 :")
        // each entry is shown as a pair of the attribute key and its "min - max" range
        Components.empty().append("  §f装备属性总和:").append(" ")
            .append("§f(§6总和§f)").hoverText(attr.attributeValue.mapValues {
                "${it.value.first().toDouble()} - ${it.value.last().toDouble()}"
            }.toList().joinToString("\n")).sendTo(sender)
        // API-source totals use the same format as the equipment totals, with the first and last
        // elements of each value shown as a "min - max" pair.
        Components.empty().append("  §f属性源属性总和:").append(" ")
            .append("§f(§6总和§f)").hoverText(attr.apiAttributeValue.mapValues {
                "${it.value.first().toDouble()} - ${it.value.last().toDouble()}"
            }.toList().joinToString("\n")).sendTo(sender)
        // The central store and the attribute data's own percentage map are alternative sources,
        // and only the one matching the current mode is shown.
        if (AttributePlus.isStartAttributeCentral()) {
            Components.empty().append("  §f百分比属性总和:").append(" ")
                .append("§f(§6总和§f)").hoverText(
                    attr.central.getPercentageValues().toList().joinToString("\n")
                ).sendTo(sender)
        } else {
            Components.empty().append("  §f百分比属性总和:").append(" ")
                .append("§f(§6总和§f)").hoverText(
                    attr.percentage.toList().joinToString("\n")
                ).sendTo(sender)
        }
    }
}
