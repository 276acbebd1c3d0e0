/*
 * Builds a chat message that lists players as clickable entries, each running a command with that
 * player's name filled in. The first overload feeds in every online player and delegates to the
 * second.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.user

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage

object UserInterface {

    fun players(sender: Player, command: String): RawMessage {
        return players(sender, Bukkit.getOnlinePlayers().toList(), command)
    }

    fun players(sender: Player, players: List<Player>, command: String): RawMessage {
        val json = RawMessage()
        json.append("§6玩家列表").append(" §f[ §6§l! §f] ").hoverText("§6左键§f下列玩家快捷触发").newLine()
        players.forEach joined@{ player ->
            if (player.uniqueId == sender.uniqueId) {
                // The sender is skipped, so a list holding only the sender yields just the header
                // line.
                return@joined
            }

            val name = player.player.name
            // The replacement is case-sensitive: "<player.name>" in "tp <player.name>" becomes "tp
            // Steve" for Steve.
            json.append("§f[§3$name§f] ").runCommand(command.replace("<player.name>", name, false))
        }
        return json
    }
}
