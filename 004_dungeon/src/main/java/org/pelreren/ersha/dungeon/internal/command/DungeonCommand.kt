/*
 * Adds two lookups that turn a UUID or a name into an online Bukkit player, and declares the
 * dungeon-plus command tree through TabooLib annotations. Each @CommandBody field becomes one
 * subcommand. Its logic is either a separate closure or dynamic object, or a command object taken
 * from the sub package. The permission on each field splits player commands from admin commands.
 * The save_region body is written inline. The map field exposes the map folder to the import tab
 * completion.
 */
package org.pelreren.ersha.dungeon.internal.command

import java.io.File
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.beta.RegionStorageCentral
import org.pelreren.ersha.dungeon.internal.command.sub.DungeonLeaveCommand
import org.pelreren.ersha.dungeon.internal.command.sub.DungeonReviveCommand
import org.pelreren.ersha.dungeon.internal.command.sub.DungeonScriptCommand
import org.pelreren.ersha.dungeon.internal.command.sub.DungeonStartCommand
import org.pelreren.ersha.dungeon.internal.command.sub.editor.DungeonEditCommand
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandHeader
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.PermissionDefault
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.mainCommand
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

/**
 * Treats a missing player and an offline player alike. If a sender was passed, it gets the
 * "player-error" language message, and the caller receives null. With no sender, the lookup fails
 * silently.
 */
fun UUID.getServerPlayer(sender: CommandSender? = null): Player? {
    val player = Bukkit.getPlayer(this)
    return if (player == null || !player.isOnline) {
        sender?.sendLang("player-error")
        null
    } else player
}

/**
 * Works like the UUID lookup, but resolves the player by name through Bukkit.getPlayer(String).
 */
fun String.getServerPlayer(sender: CommandSender? = null): Player? {
    val player = Bukkit.getPlayer(this)
    return if (player == null || !player.isOnline) {
        sender?.sendLang("player-error")
        null
    } else player
}

/**
 * PermissionDefault.TRUE lets anyone run the root command, which shows the help text. Every field
 * below sets its own permission node, such as dungeon.admin, dungeon.user or dungeon.start.
 */
@CommandHeader(
    name = "dungeon-plus",
    aliases = ["dp", "dungeon"],
    permissionDefault = PermissionDefault.TRUE
)
object DungeonCommand {

    // 主命令
    @CommandBody
    val main = mainCommand(DungeonCommandMainClosure)

    // 重置命令
    @CommandBody(optional = true, permission = "dungeon.admin")
    val reset = subCommand(DungeonCommandResetClosure)

    /**
     * Runs only for players, because execute<ProxyPlayer> is used. It finds the dungeon the player
     * is currently in and saves that dungeon's region data into the storage keyed by its map file
     * name.
     */
    @CommandBody(optional = true, permission = "dungeon.admin")
    val save_region = subCommand {
        execute<ProxyPlayer> { sender, _, _ ->
            val dungeon = DungeonPlus.dungeonManager.getDungeon(sender.cast<Player>());
            if (dungeon != null) {
                val dungeonName = dungeon.dungeonMap?.mapFileName
                // If the dungeon has no map, or the map file name is null, nothing is saved and no
                // message is sent.
                if (dungeonName != null) {
                    RegionStorageCentral.getStorage(dungeonName).save(sender, dungeon);
                }
            } else {
                // Reached only when the player is not inside any dungeon.
                sender.sendMessage("§7你需要在地牢副本世界中")
            }
        }
    }

    @CommandBody(optional = true, permission = "dungeon.admin")
    val placeholder = subCommand {
        // Takes one free-text "name" argument, which is handled entirely by
        // DungeonCommandPlaceholderDynamic.
        dynamic("name", dynamic = DungeonCommandPlaceholderDynamic)
    }

    /**
     * The map folder at PluginManager.MAP_PATH. The import tab completion lists the names of its
     * entries.
     */
    val map = File(PluginManager.MAP_PATH);

    @CommandBody(optional = true, permission = "dungeon.admin")
    val import = subCommand {
        dynamic("name", dynamic = DungeonCommandImportDynamic)
    }

    // 开始命令
    @CommandBody(optional = true, permission = "dungeon.start")
    val start = DungeonStartCommand.start

    // 离开命令
    @CommandBody(optional = true, permission = "dungeon.user")
    val leave = DungeonLeaveCommand.leave

    // 复活命令
    @CommandBody(optional = true, permission = "dungeon.user")
    val revive = DungeonReviveCommand.revive

    // 团队命令
    @CommandBody(optional = true, permission = "dungeon.user")
    val team = subCommand(DungeonCommandTeamClosure)


    // 脚本命令
    @CommandBody(optional = true, permission = "dungeon.admin")
    val script = DungeonScriptCommand.script

    // 地牢编辑命令
    @CommandBody(optional = true, permission = "dungeon.admin")
    val editor = DungeonEditCommand

    // 插件重载
    @CommandBody(optional = true, permission = "dungeon.admin")
    val reload = subCommand(DungeonCommandReloadClosure)

}
