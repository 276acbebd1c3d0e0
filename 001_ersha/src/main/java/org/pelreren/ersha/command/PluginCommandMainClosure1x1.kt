/*
 * Prints the root command's help text. The header shows the plugin version read from the platform
 * IO service. Every sender sees the "stats" entry, but the administrative subcommands are listed
 * only for senders holding "ap.admin". The context and raw argument are accepted to fit the
 * executor signature and are not read.
 */
package org.pelreren.ersha.command

import org.pelreren.ersha.taboolib.common.platform.PlatformFactory
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.taboolib.common.platform.service.PlatformIO

internal object PluginCommandMainClosure1x1: (ProxyCommandSender, CommandContext<ProxyCommandSender>, String) -> Unit {

    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, argument: String) {
        // The IO service is fetched on each call only to put the running version into the header
        // line.
        PlatformFactory.getService<PlatformIO>().also { IO ->
            sender.sendMessage(" §f§lAttributePlus v${IO.pluginVersion}")
            sender.sendMessage(" ")
            sender.sendMessage(" §7命令: §f/attribute §8[...]")
            sender.sendMessage(" §7参数:")
            sender.sendMessage("   §8-§f stats")
            sender.sendMessage("     §7打开属性界面")

            // Without this permission, the output ends after the "stats" entry, so ordinary
            // players never see the update, source, persistent, del-persistent or reload usage.
            if (sender.hasPermission("ap.admin")) {
                sender.sendMessage("   §8-§f update §8[player]")
                sender.sendMessage("     §7更新玩家属性")
                sender.sendMessage("   §8-§f source §8[player]")
                sender.sendMessage("     §7查看玩家属性源")
                // The persistent usage takes arguments in this order: player, source name, a
                // comma-separated list of tag:value pairs, a lifetime in seconds where -1 means
                // permanent, and an optional save flag that defaults to true.
                sender.sendMessage("   §8-§f persistent §8[player] [source] [attribute...] [date] §7[save]")
                sender.sendMessage("     §7新增一个持久化属性源,服务器重启也会存在")
                sender.sendMessage("     §7(source) §7§o源名称,相同则会覆盖掉原先的属性源")
                sender.sendMessage("     §7(attribute) §7§o属性标签:值,属性标签:值,...")
                sender.sendMessage("     §7(date) §7§o属性源存在时间(秒),设置为 \ue379§c§o-1 §7§o则为永久")
                sender.sendMessage("     §7(save) §7§o是否储存至本地/数据库,默认为 true 储存")
                sender.sendMessage("   §8-§f del-persistent §8[player] [source]")
                sender.sendMessage("     §7清除一个持久化属性源")
                sender.sendMessage("   §8-§f reload")
                sender.sendMessage("     §7重载插件")
            }
        }
    }

}
