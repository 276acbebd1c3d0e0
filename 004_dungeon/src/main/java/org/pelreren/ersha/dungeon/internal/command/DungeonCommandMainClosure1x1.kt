/*
 * Prints the help screen for the root command. Everyone sees the version line and the player
 * subcommands; the admin subcommands are listed only for senders with dungeon.admin.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

internal object DungeonCommandMainClosure1x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>, String) -> Unit {

    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, action: String) {
        // The version is read from the plugin description at call time, so it always matches the
        // loaded plugin.
        sender.sendMessage(" §f§lDungeonPlus v${DungeonPlus.plugin.description.version}")
        sender.sendMessage(" ")
        sender.sendMessage(" §7命令: §f/dungeon §8[...]")
        sender.sendMessage(" §7参数:")
        sender.sendMessage("   §8-§f start §7[地牢名]")
        sender.sendMessage("     §7挑战地牢")
        sender.sendMessage("   §8-§f leave")
        sender.sendMessage("     §7退出地牢")
        sender.sendMessage("   §8-§f revive")
        sender.sendMessage("     §7死亡复活")
        sender.sendMessage("   §8-§f team")
        sender.sendMessage("     §7地牢队伍")
        // This check only hides lines from the help text; each subcommand enforces its own
        // permission. A new subcommand has to be added both here and as a field in DungeonCommand.
        if (sender.hasPermission("dungeon.admin")) {
            sender.sendMessage("   §8-§f script")
            sender.sendMessage("     §7地牢脚本组")
            sender.sendMessage("   §8-§f import")
            sender.sendMessage("     §7地牢地图导入")
            sender.sendMessage("   §8-§f editor")
            sender.sendMessage("     §7地牢编辑器")
            sender.sendMessage("   §8-§f save-region")
            sender.sendMessage("     §7地牢区块记录文件保存")
            sender.sendMessage("   §8-§f reload")
            sender.sendMessage("     §7插件重载")
        }
    }

}
