/*
 * Resolves "dungeon" placeholders for the requesting player's current dungeon. A request is first
 * screened against the known key names, and then the dungeon is looked up through the dungeon
 * manager. Keys containing "placeholder" go to DungeonPlaceholderAPI as a link. The other keys
 * return the dungeon's name, end flag, UUID, team size, spectator state or task presence. Each
 * failure path returns fixed text instead of null.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension

import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.util.DungeonPlaceholderAPI
import org.pelreren.ersha.dungeon.taboolib.platform.compat.PlaceholderExpansion

object DungeonPlaceholderHook : PlaceholderExpansion {

    override val identifier: String = "dungeon"

    private val params = listOf("name", "state", "uuid", "task", "player_size", "placeholder")

    override fun onPlaceholderRequest(player: Player?, args: String): String {
        if (player == null) return "无玩家"
        val dungeon = DungeonPlus.dungeonManager.getDungeon(player)
        // Screening matches substrings, so "death_state" and "task_state_x" pass because they
        // contain "state" and "task".
        return if (params.any { args.contains(it) }) {
            dungeon?.run {
                when {
                    args.contains("placeholder") -> {
                        // For example, "placeholder_<abc>" splits into "placeholder" and "abc>",
                        // which gives the link "<abc>".
                        val link = "<" + args.split("_<")[1]
                        return DungeonPlaceholderAPI.requestLink(this, link, player)
                    }
                    else -> when (args) {
                        "name" -> dungeonName
                        "state" -> {
                            // A missing end flag is stored as false before it is read.
                            val state = dungeonMeta.data.computeIfAbsent("dungeon-is-end") { false }
                            return if (state as Boolean) "true" else "false"
                        }
                        "uuid" -> dungeonUuid.toString()
                        "player_size" -> team.players.size.toString()
                        "death_state" -> if (player.gameMode == GameMode.SPECTATOR) 2.toString() else 1.toString()
                        else -> {
                            if (args.contains("task_state")) {
                                // The third underscore-separated part is the task key, so
                                // "task_state_boss" checks "boss".
                                val task = args.split("_")[2]
                                dungeonTask.containsKey(task).toString()
                            } else "§c* 无数据 *"
                        }
                    }
                }
            } ?: "§c* 无地牢对象 *"
        } else {
            "§c* 无效地牢变量 *"
        }
    }
}
