/*
 * Reacts to joins and chat for the plugin as a whole. When BungeeCord mode is on, messages queued
 * in DungeonBungeeChannelListener are sent through a joining player ten ticks later and the queue
 * is emptied, because plugin messages travel through an online player. Players who join outside
 * any dungeon and outside the edit world lose their dungeon items, may be moved to the configured
 * world's spawn and get the configured game mode. A chat line containing "cancel" from a team
 * member outside dungeon worlds can withdraw the team from the dungeon queue.
 */
package org.pelreren.ersha.dungeon.internal.listener

import org.bukkit.Bukkit
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.listener.dungeon.DungeonStartAndEndListener
import org.pelreren.ersha.dungeon.internal.listener.extension.DungeonBungeeChannelListener
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent

object PluginBasisListener {

    @SubscribeEvent
    fun bungeeCord(evt: PlayerJoinEvent) {
        if (PluginManager.BUNGEE_CORD) {
            val player = evt.player
            Bukkit.getScheduler().runTaskLater(
                DungeonPlus.plugin,
                Runnable {
                    val messages = DungeonBungeeChannelListener.message
                    if (messages.isNotEmpty()) {
                        for (message in messages) {
                            player.sendPluginMessage(
                                DungeonPlus.instance.plugin,
                                "DungeonPlus",
                                message
                            )
                        }
                        // Clearing after sending stops later joins from sending the same messages
                        // again.
                        messages.clear()
                    }
                } as Runnable,
                10L
            )
        }
    }

    // 玩家登入, 重导向游戏监听器
    @SubscribeEvent
    fun join(evt: PlayerJoinEvent) {
        val dungeonManager = DungeonPlus.dungeonManager
        if (dungeonManager.getDungeon(evt.player) == null && !dungeonManager.isDungeonEditWorld(evt.player)) {
            DungeonStartAndEndListener.removeDungeonItems(evt.player)
            // The teleport and game mode change run on the main server thread through
            // callSyncMethod.
            Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin) {
                // With loginLocationCover off, only players who join inside a dungeon world are
                // sent to spawn, while with it on every player reaching this point is sent there.
                if (!DungeonPlus.pluginManager.loginLocationCover) {
                    if (DungeonPlus.dungeonManager.isDungeonWorld(evt.player)) {
                        evt.player.teleport(DungeonPlus.pluginManager.world.spawnLocation)
                    }
                } else {
                    evt.player.teleport(DungeonPlus.pluginManager.world.spawnLocation)
                }
                evt.player.gameMode = DungeonPlus.pluginManager.gameMode
            }
        }
    }

    @SubscribeEvent
    fun dungeonQueue(evt: AsyncPlayerChatEvent) {
        if (DungeonPlus.dungeonManager.dungeonQueue.enable) {
            if (!DungeonPlus.dungeonManager.isDungeonWorld(evt.player)) {
                if (evt.message.contains("cancel")) {
                    val team = DungeonPlus.teamManager.getTeam(evt.player)
                    if (team != null) {
                        // The chat line is hidden only when cancel returns true, so other chat
                        // that mentions cancel still goes through.
                        evt.isCancelled = DungeonPlus.dungeonManager.dungeonQueue.cancel(
                            evt.player,
                            team,
                            true
                        )
                    }
                }
            }
        }
    }

}
