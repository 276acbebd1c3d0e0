package org.pelreren.ersha.dungeon.internal.command

import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

/**
 * Returns the player only when online; otherwise tells the sender, if one was given,
 * "player-error" and returns null.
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
 * Same rule as the UUID lookup, keyed by name instead.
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
