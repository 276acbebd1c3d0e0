/*
 * Resolves "team" placeholders from the player's team, found through the team manager: its UUID,
 * leader name, whether the player leads it, or its member count.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.platform.compat.PlaceholderExpansion
import org.pelreren.ersha.dungeon.utils.getName

object PlaceholderHook : PlaceholderExpansion {

    override val identifier: String = "team"

    private val params = listOf("uuid", "leader", "is_leader", "player_size")

    override fun onPlaceholderRequest(player: Player?, args: String): String {
        if (player == null) return "无玩家"
        // Screening matches substrings, so a key such as "x_uuid" passes here but then falls to
        // the exact-match else branch.
        return if (params.any { args.contains(it) }) {
            DungeonPlus.teamManager.getTeam(player)?.run {
                when (args) {
                    "uuid" -> uniqueId.toString()
                    "leader" -> leader.getName()!!
                    "is_leader" -> (leader == player.uniqueId).toString()
                    "player_size" -> players.size.toString()
                    else -> "无效变量"
                }
            } ?: "无队伍"
        } else "无效变量"
    }
}
