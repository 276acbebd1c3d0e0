/*
 * Builds a clickable chat list of online or given players, where each name runs a command template
 * with that player's name substituted in.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.user

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.taboolib.module.chat.TellrawJson

object UserInterface {

    fun players(sender: Player, command: String): TellrawJson {

        return players(sender, Bukkit.getOnlinePlayers().toList(), command)

    }

    fun players(sender: Player, players: List<Player>, command: String): TellrawJson {

        val json = TellrawJson()

        json
            .append("§6玩家列表")
            .append(" §f[ §6§l! §f] ")
            .hoverText("§6左键§f下列玩家快捷触发").newLine()

        for (player in players) {

            // The sender is skipped, so a list holding only the sender yields just the header.
            if (player.uniqueId == sender.uniqueId) continue

            val name = player.player.name
            // Every "<player.name>" is replaced, so "/team invite <player.name>" with a player
            // named abc runs "/team invite abc".
            json.append("§f[§3$name§f] ").runCommand(command.replace("<player.name>", name))
        }

        return json
    }

}
