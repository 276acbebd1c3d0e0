// Stand-in for TabooLib's Bukkit platform services: senders, players and the plug-in's files.
package org.pelreren.ersha.taboolib.platform

import java.io.File
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.taboolib.common.platform.service.PlatformAdapter
import org.pelreren.ersha.taboolib.common.platform.service.PlatformIO

open class BukkitCommandSender(val sender: CommandSender) : ProxyCommandSender() {

    override val origin: Any
        get() = sender

    override val name: String
        get() = sender.name

    override val isOp: Boolean
        get() = sender.isOp

    override fun sendMessage(message: String) = sender.sendMessage(message)

    override fun hasPermission(permission: String): Boolean = sender.hasPermission(permission)

    override fun equals(other: Any?): Boolean = other is BukkitCommandSender && other.sender == sender

    override fun hashCode(): Int = sender.hashCode()

    override fun toString(): String = "ProxyCommandSender(${sender.name})"
}

class BukkitPlayer(val player: Player) : ProxyPlayer() {

    override val origin: Any
        get() = player

    override val name: String
        get() = player.name

    override val uniqueId: UUID
        get() = player.uniqueId

    override fun isOnline(): Boolean = player.isOnline

    override val isOp: Boolean
        get() = player.isOp

    override fun sendMessage(message: String) = player.sendMessage(message)

    override fun hasPermission(permission: String): Boolean = player.hasPermission(permission)

    override fun equals(other: Any?): Boolean = other is BukkitPlayer && other.player == player

    override fun hashCode(): Int = player.hashCode()

    override fun toString(): String = "ProxyPlayer(${player.name})"
}

object BukkitAdapter : PlatformAdapter {

    override fun console(): ProxyCommandSender = BukkitCommandSender(Bukkit.getConsoleSender())

    override fun onlinePlayers(): List<ProxyPlayer> = Bukkit.getOnlinePlayers().map { BukkitPlayer(it) }

    override fun adaptPlayer(any: Any): ProxyPlayer = when (any) {
        is ProxyPlayer -> any
        is Player -> BukkitPlayer(any)
        else -> throw IllegalArgumentException("Not a player: $any")
    }

    override fun adaptCommandSender(any: Any): ProxyCommandSender = when (any) {
        is ProxyCommandSender -> any
        is Player -> BukkitPlayer(any)
        is CommandSender -> BukkitCommandSender(any)
        else -> throw IllegalArgumentException("Not a command sender: $any")
    }
}

object BukkitIO : PlatformIO {

    override val pluginVersion: String
        get() = BukkitPlugin.getInstance().description.version

    override fun getDataFolder(): File = BukkitPlugin.getInstance().dataFolder
}
