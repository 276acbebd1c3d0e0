/*
 * Handles server-wide events for the dungeon plugin. It prepares dungeon worlds when they load and
 * flushes queued cross-server messages when a player joins. On quit it hands a player's team
 * leadership to another member and saves the player's data off the main thread. On join it moves
 * players who are outside any dungeon back to a saved or safe location. While a team waits in the
 * dungeon queue, its members' commands are blocked and chat containing "cancel" can leave the
 * queue.
 */
package org.pelreren.ersha.dungeon.internal.listener

import org.bukkit.Bukkit
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.event.world.WorldInitEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.listener.dungeon.DungeonStartAndEndListener
import org.pelreren.ersha.dungeon.internal.listener.extension.DungeonBungeeChannelListener
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.internal.manager.database.database
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submitAsync
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

object PluginBasisListener {

    // 世界初始化
    @SubscribeEvent
    fun dungeonWorldInit(evt: WorldInitEvent) {
        // Runs only when MinecraftVersion.major is below 4; game rules are set by their string
        // names.
        if (MinecraftVersion.major < 4 && DungeonPlus.dungeonManager.isDungeonWorld(evt.world)) {
            evt.world.run {
                setGameRuleValue("keepInventory", "true")
                setGameRuleValue("doMobSpawning", "false")
                setGameRuleValue("mobGriefing", "false")
                setGameRuleValue("doDaylightCycle", "false")
                setGameRuleValue("doWeatherCycle", "false")
                setGameRuleValue("commandBlockOutput", "false")
                setGameRuleValue("doFireTick", "false")
                // Dungeon worlds are not auto-saved and their spawn area is not kept loaded.
                isAutoSave = false
                keepSpawnInMemory = false
            }
        }
    }

    // 玩家加入服务器时 发送缓存的跨服消息
    @SubscribeEvent
    fun bungeeCord(evt: PlayerJoinEvent) {
        if (PluginManager.BUNGEE_CORD) {
            val player = evt.player
            // Sending is delayed by 10 ticks after the join, and the shared message queue goes out
            // through whichever player joined.
            Bukkit.getScheduler().runTaskLater(DungeonPlus.plugin, Runnable {
                when {
                    DungeonBungeeChannelListener.message.isNotEmpty() -> {
                        val it = DungeonBungeeChannelListener.message.iterator()
                        while (it.hasNext()) {
                            player.sendPluginMessage(DungeonPlus.instance.plugin, "dungeonplus:bungeecore", it.next())
                        }
                        // The queue is cleared after sending so the same messages are not sent
                        // again on the next join.
                        DungeonBungeeChannelListener.message.clear()
                    }
                }
            }, 10L)
        }
    }

    // 玩家退出服务器时随机转让队长并保存数据
    @SubscribeEvent
    fun quit(evt: PlayerQuitEvent) {
        val player = evt.player

        // Leadership moves before the player is gone, and only if they are in a team.
        DungeonPlus.teamManager.getTeam(player)?.run {
            randomTransferLeader(player)
        }
        // Saving runs asynchronously so the quit event is not blocked by database work.
        submitAsync {
            database.saveToDatabase(player.uniqueId)
        }
    }

    // 玩家加入服务器时
    @SubscribeEvent
    fun join(evt: PlayerJoinEvent) {
        val player = evt.player
        val dungeon = DungeonPlus.dungeonManager.getDungeon(player)
        // Only players who are neither in a dungeon nor in the edit world are restored.
        if (dungeon == null && !DungeonPlus.dungeonManager.isDungeonEditWorld(player)) {
            val lastLocation = database.getPlayerLocationOrNull(player)
            // A saved location takes priority; with none, a player left in a common dungeon world
            // is sent to the spawn of the configured world, and anyone else stays where they are.
            if (lastLocation != null) {
                player.teleport(lastLocation, PlayerTeleportEvent.TeleportCause.UNKNOWN)
            } else if (DungeonPlus.dungeonManager.isCommonDungeonWorld(player.world)) {
                player.teleport(DungeonPlus.pluginManager.world.spawnLocation, PlayerTeleportEvent.TeleportCause.UNKNOWN)
            }
            // The configured game mode is applied and dungeon items are removed even when no
            // teleport happened.
            player.gameMode = DungeonPlus.pluginManager.gameMode
            DungeonStartAndEndListener.removeDungeonItems(player)
        }
    }

    // 排队等待时禁止使用指令
    @SubscribeEvent
    fun dungeonQueueCommand(evt: PlayerCommandPreprocessEvent) {
        val player = evt.player
        val team = DungeonPlus.teamManager.getTeam(player)
        // Every command is blocked for any member of a team that is in the dungeon queue.
        if (team != null && DungeonPlus.dungeonManager.dungeonQueue.hasQueue(team)) {
            player.sendLang("start-wait-queue-command")
            evt.isCancelled = true
            return
        }
    }

    @SubscribeEvent
    fun dungeonQueue(evt: AsyncPlayerChatEvent) {
        if (DungeonPlus.dungeonManager.dungeonQueue.enable) {
            if (DungeonPlus.dungeonManager.isDungeonWorld(evt.player)) {
                return
            }
            // This matches any message that contains "cancel" anywhere, so "cancelled" also
            // counts.
            if (evt.message.contains("cancel")) {
                val team = DungeonPlus.teamManager.getTeam(evt.player)
                if (team != null) {
                    // The chat line is hidden only when cancel() reports true, so a failed cancel
                    // leaves the message visible.
                    evt.isCancelled = DungeonPlus.dungeonManager.dungeonQueue.cancel(evt.player, team, true)
                }
            }
        }
    }

}
