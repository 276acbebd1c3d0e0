/*
 * Defines the /dungeon-plus command tree (aliases dp and dungeon) and two helpers that find an
 * online player. The command framework reads each @CommandBody field of the object. main prints
 * the help list, and every other field is a subcommand gated by its own permission. Some of those
 * subcommands are taken from sub-command objects, and some are built from closure objects. The
 * placeholder and import subcommands take one dynamic argument, with tab suggestions from the
 * component manager and from the map folder. getServerPlayer looks a player up by UUID or by name
 * and reports a miss to an optional sender.
 */
package org.pelreren.ersha.dungeon.internal.command

import java.io.File
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.sub.DungeonLeaveCommand
import org.pelreren.ersha.dungeon.internal.command.sub.DungeonReviveCommand
import org.pelreren.ersha.dungeon.internal.command.sub.DungeonScriptCommand
import org.pelreren.ersha.dungeon.internal.command.sub.DungeonStartCommand
import org.pelreren.ersha.dungeon.internal.command.sub.editor.DungeonEditCommand
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandHeader
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.PermissionDefault
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandMain
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.mainCommand
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

/**
 * Returns the player only when Bukkit finds them and isOnline is true; otherwise it sends the
 * "player-error" language message to sender, if one was given, and returns null.
 */
fun getServerPlayer(uuid: UUID, sender: CommandSender? = null): Player? {
    val player = Bukkit.getPlayer(uuid)
    return if (player == null || !player.isOnline) {
        if (sender != null) {
            sender.sendLang("player-error")
        }
        return null
    } else {
        return player
    }
}

/**
 * Same as the UUID overload, but it asks Bukkit.getPlayer(String) for the player by name.
 */
fun getServerPlayer(name: String, sender: CommandSender? = null): Player? {
    val player = Bukkit.getPlayer(name)
    return if (player == null || !player.isOnline) {
        if (sender != null) {
            sender.sendLang("player-error")
        }
        return null
    } else {
        return player
    }
}

@Suppress("SpellCheckingInspection")
@CommandHeader("dungeon-plus", permissionDefault = PermissionDefault.TRUE, aliases = ["dp", "dungeon"])
object DungeonCommand {

    @CommandBody
    val main: SimpleCommandMain = mainCommand {
        // Runs for any sender type: the version line and the four user subcommands are always
        // shown, and the admin entries are added only for senders holding dungeon.admin.
        execute<ProxyCommandSender> { sender, _, _ ->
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
            if (sender.hasPermission("dungeon.admin")) {
                sender.sendMessage("   §8-§f script")
                sender.sendMessage("     §7地牢脚本组")
                sender.sendMessage("   §8-§f import")
                sender.sendMessage("     §7地牢地图导入")
                sender.sendMessage("   §8-§f editor")
                sender.sendMessage("     §7地牢编辑器")
                sender.sendMessage("   §8-§f reload")
                sender.sendMessage("     §7插件重载")
            }
        }
    }

    /**
     * start needs dungeon.start, while leave, revive and team share dungeon.user, so the right to
     * start can be granted apart from the other player actions.
     */
    @CommandBody(permission = "dungeon.start", optional = true)
    val start: SimpleCommandBody = DungeonStartCommand.start

    @CommandBody(permission = "dungeon.user", optional = true)
    val leave: SimpleCommandBody = DungeonLeaveCommand.leave

    @CommandBody(permission = "dungeon.user", optional = true)
    val revive: SimpleCommandBody = DungeonReviveCommand.revive

    /**
     * team and reload hand closure objects to subCommand instead of reusing a prebuilt
     * SimpleCommandBody.
     */
    @CommandBody(permission = "dungeon.user", optional = true)
    val team: SimpleCommandBody = subCommand(DungeonCommandTeamClosure)

    @CommandBody(permission = "dungeon.admin", optional = true)
    val script: SimpleCommandBody = DungeonScriptCommand.script

    /**
     * Holds the DungeonEditCommand object itself rather than a SimpleCommandBody.
     */
    @CommandBody(permission = "dungeon.admin", optional = true)
    val editor = DungeonEditCommand

    @CommandBody(permission = "dungeon.admin", optional = true)
    val placeholder: SimpleCommandBody = subCommand {
        dynamic {
            // Tab suggestions for the single argument come from
            // componentManager.placeholderPlugin.
            suggestion<ProxyCommandSender>(uncheck = false) { _, _ ->
                DungeonPlus.componentManager.placeholderPlugin
            }
            execute<ProxyCommandSender> { sender, context, _ ->
                val name = context.argument(0)!!
                DungeonPlus.componentManager.sendJsonMessage(sender, "placeholder-${name}")
            }
        }
    }

    @CommandBody(permission = "dungeon.admin", optional = true)
    val import: SimpleCommandBody = subCommand {
        dynamic(optional = false) {
            // suggests the names of the map folders available for import
            suggestion<ProxyCommandSender>(uncheck = false) { _, _ ->
                val file = File(PluginManager.MAP_PATH)
                // File.listFiles() returns null when MAP_PATH is not a readable directory, so no
                // suggestions are given then; when it does list, every entry's name is offered,
                // plain files included.
                file.listFiles()?.map { it.name }
            }
            execute<ProxyCommandSender> { sender, context, _ ->
                val name = context.argument(0)!!
                // Hands the chosen folder name, with the sender cast to its platform type, to the
                // map manager's import.
                DungeonPlus.mapManager.import(name, sender.cast())
            }
        }
    }

    @CommandBody(permission = "dungeon.admin", optional = true)
    val reload: SimpleCommandBody = subCommand(DungeonCommandReloadClosure)

}
