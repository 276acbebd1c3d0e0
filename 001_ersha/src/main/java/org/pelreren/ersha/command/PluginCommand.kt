/*
 * Defines the plugin's root chat command, its aliases and its subcommands through TabooLib's
 * annotated command fields. The main command prints a help listing and adds the admin entries only
 * for senders holding ap.admin. The reload, source, update, persistent and del_persistent
 * subcommands all require ap.admin. The persistent and del_persistent subcommands come from
 * PersistentCommand, and the update and stats subcommands come from closure objects. openStats
 * renders a player's attribute overview, either as a written book with clickable category links or
 * as a GUI list, depending on the book configuration flag.
 */
package org.pelreren.ersha.command

import java.util.Date
import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.command.stats.BookStats
import org.pelreren.ersha.command.stats.GuiStats
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandBody
import org.pelreren.ersha.taboolib.common.platform.command.CommandHeader
import org.pelreren.ersha.taboolib.common.platform.command.PermissionDefault
import org.pelreren.ersha.taboolib.common.platform.command.mainCommand
import org.pelreren.ersha.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.common.platform.function.getProxyPlayer
import org.pelreren.ersha.taboolib.common.platform.function.onlinePlayers
import org.pelreren.ersha.taboolib.common.platform.function.pluginVersion
import org.pelreren.ersha.taboolib.module.chat.Components
import org.pelreren.ersha.taboolib.module.chat.RawMessage
import org.pelreren.ersha.taboolib.module.lang.asLangText
import org.pelreren.ersha.taboolib.module.lang.asLangTextList
import org.pelreren.ersha.taboolib.platform.util.sendBook

/**
 * Every listed alias reaches the same command tree, and PermissionDefault.TRUE lets any sender run
 * the bare command and see the help.
 */
@CommandHeader(
    name = "attributeplus",
    aliases = ["attribute", "ap", "aps", "apr"],
    permissionDefault = PermissionDefault.TRUE
)
object PluginCommand {

    @CommandBody
    val main = mainCommand {
        execute<ProxyCommandSender> { sender, _, _ ->
            sender.sendMessage(" §f§lAttributePlus v$pluginVersion")
            sender.sendMessage(" ")
            sender.sendMessage(" §7命令: §f/attribute §8[...]")
            sender.sendMessage(" §7参数:")
            sender.sendMessage("   §8-§f stats")
            sender.sendMessage("     §7打开属性界面")
            // The admin entries are shown only to ap.admin holders, which matches the permission
            // set on those subcommands.
            if (sender.hasPermission("ap.admin")) {
                sender.sendMessage("   §8-§f update §8[player]")
                sender.sendMessage("     §7更新玩家属性")
                sender.sendMessage("   §8-§f source §8[player]")
                sender.sendMessage("     §7查看玩家属性源")
                sender.sendMessage("   §8-§f persistent §8[player] [source] [attribute...] [date]")
                sender.sendMessage("     §7新增一个持久化属性源,服务器重启也会存在")
                sender.sendMessage("     §7(source) §7§o源名称,相同则会覆盖掉原先的属性源")
                sender.sendMessage("     §7(attribute) §7§o属性标签:值,属性标签:值,...")
                sender.sendMessage("     §7(date) §7§o属性源存在时间(秒),设置为 \ue379§c§o-1 §7§o则为永久")
                sender.sendMessage("   §8-§f del-persistent §8[player] [source]")
                sender.sendMessage("     §7清除一个持久化属性源")
                sender.sendMessage("   §8-§f reload")
                sender.sendMessage("     §7重载插件")
            }
        }
    }

    /**
     * The confirmation message is sent before reload() is called, so the sender sees it even if
     * reloading takes time.
     */
    @CommandBody(optional = true, permission = "ap.admin")
    val reload = subCommand {
        execute<ProxyCommandSender> { sender, _, _ ->
            val message = "§f[§6AttributePlus§f] Plugin reload."
            sender.sendMessage(message)
            AttributePlus.instance.reload()
        }
    }

    @CommandBody(optional = true, permission = "ap.admin")
    val persistent = PersistentCommand.persistent

    @CommandBody(optional = true, permission = "ap.admin")
    val del_persistent = PersistentCommand.del

    @CommandBody(optional = true, permission = "ap.admin")
    val source = subCommand {
        // Expects one argument, a player name; tab completion offers the names of currently online
        // players.
        dynamic {
            suggestion<ProxyCommandSender> { _, _ ->
                onlinePlayers().map { it.name }
            }
            execute<ProxyCommandSender> { sender, context, _ ->
                val player = getProxyPlayer(context.argument(0))?.cast<Player>()
                if (player != null) {
                    val attr = AttributeAPI.getAttrData(player)
                    sender.sendMessage("§f${player.name} Player API attribute sources :")
                    for ((name, source) in attr.apiSourceAttribute) {
                        // Joins the source's lines with a newline between entries and none after
                        // the last, so ["a","b","c"] becomes "a\nb\nc" and an empty source gives
                        // an empty hover.
                        val lines = StringBuffer().also { sourceLines ->
                            source.toList().run {
                                forEachIndexed { index, line ->
                                    sourceLines.append(line)
                                    if (index != lastIndex) {
                                        sourceLines.append('\n')
                                    }
                                }
                            }

                        }
                        // This is null when the player has no persistent data or no persistent
                        // source with this name; in that case the expiry element is left out.
                        val persistent = attr.persistent?.getPersistentSource(name)
                        val text = Components.empty()
                            .append("  §f$name").append(" ")
                            .append("§f(§6属性值§f)").hoverText(lines.toString()).append(" ")
                            .append("§f(§6加成值§f)").hoverText(source.tempPercentage.toList().toString())
                        if (persistent != null) {
                            text.append(" ")
                                .append("§f(§6失效时间§f)")
                                .hoverText(if (persistent.date == -1L) "永久生效" else "${AttributePlus.date.format(Date(persistent.date))} 失效")
                        }
                        text.sendTo(sender)
                    }

                }
            }
        }
    }

    @CommandBody(optional = true, permission = "ap.admin")
    val update = subCommand(PluginCommandUpdateClosure)

    @CommandBody(optional = true, permissionDefault = PermissionDefault.TRUE)
    val stats = subCommand(PluginCommandStatsClosure)

    /**
     * With the book setting enabled, a null args builds an index book, and a category name opens
     * that category's BookStats book. With the setting disabled, args is ignored and the
     * "gui.list" GuiStats menu opens.
     */
    fun Player.openStats(args: String? = null) {
        if (AttributePlus.configurationManager.book) {
            if (args == null) {
                // The language texts are resolved through the console sender, not the player; only
                // the placeholders in stats_info are filled in for the player.
                val sender = console()
                val statsHead = sender.asLangText("stats_head", this.name)
                val statsAttack = console().asLangText("stats_attack")
                val statsDefense = console().asLangText("stats_defense")
                val statsOther = console().asLangText("stats_other")
                val statsInfo = PlaceholderAPI.setPlaceholders(
                    this,
                    console().asLangTextList("stats_info"))
                // Each category heading gets a clickable OPEN tag that runs "/ap stats <category>"
                // as the player, with a blank line after each section.
                this.sendBook {
                    write(RawMessage()
                        .append(statsHead)
                        .newLine()
                        .append("")
                        .newLine()
                        .append(statsAttack)
                        .append(" §8[ §a§lOPEN §8]")
                        .runCommand("/ap stats attack")
                        .hoverText("Click on the open.")
                        .newLine()
                        .append("")
                        .newLine()
                        .append(statsDefense)
                        .append(" §8[ §a§lOPEN §8]")
                        .runCommand("/ap stats defense")
                        .hoverText("Click on the open.")
                        .newLine()
                        .append("")
                        .newLine()
                        .append(statsOther)
                        .append(" §8[ §a§lOPEN §8]")
                        .runCommand("/ap stats other")
                        .hoverText("Click on the open.")
                        .newLine()
                        .append("")
                        .newLine()
                        .apply {
                            // Each stats_info line is written on its own line after the three
                            // category sections.
                            statsInfo.forEach {
                                append(it).newLine()
                            }
                        })
                }
            } else {
                // Only "attack", "defense" and "other" match; any other argument opens nothing and
                // sends no reply.
                when(args) {
                    "attack" -> BookStats(this).handle("attack").open()
                    "defense" -> BookStats(this).handle("defense").open()
                    "other" -> BookStats(this).handle("other").open()
                }
            }
        } else GuiStats(this).handle("gui.list").open()
    }

}
