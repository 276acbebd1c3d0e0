/*
 * Keeps players inside dungeon worlds and applies dungeon rules to Bukkit events. The teleport and
 * PvP handlers use raw Bukkit events and look up the dungeon by player or world through
 * DungeonPlus.dungeonManager. The other handlers receive DungeonEntityEvent or DungeonPlayerEvent
 * wrappers that already carry the dungeon, and they branch on the wrapped source event. The object
 * holds no state of its own except the lazily read offline-timeout flag.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.DungeonEntityEvent
import org.pelreren.ersha.dungeon.common.api.event.DungeonPlayerEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.EventPriority
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.taboolib.module.chat.colored
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

object DungeonBasisListener {

    /**
     * Read once, on first use, from the "enable" key. The cast throws if that key is missing or is
     * not a Boolean, and later config changes are not seen.
     */
    private val offlineTimeOut by lazy { DungeonPlus.pluginManager.offlineTimeOut["enable"] as Boolean }

    /**
     * LOWEST priority runs before other handlers, so they already see the cancelled state.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    fun dungeonWorldChanged(evt: PlayerTeleportEvent) {
        val player = evt.player
        val dungeonManager = DungeonPlus.dungeonManager
        val playerDungeon = dungeonManager.getDungeon(player)
        val toIsDungeon = dungeonManager.isDungeonWorld(evt.to.world)
        // Nothing is checked when the destination world is not a dungeon world and the player is
        // in no dungeon.
        if (toIsDungeon || playerDungeon != null) {
            if (player.isOp) {
                return
            }
            if (toIsDungeon && playerDungeon != null) {
                // Only cross-world teleports with a cause other than UNKNOWN are cancelled; a
                // teleport inside the same world always passes.
                if (evt.cause != PlayerTeleportEvent.TeleportCause.UNKNOWN && evt.to.world != evt.from.world) {
                    // 处于地牢 尝试传送至对方
                    player.sendLang("dungeon-game-teleport", "传送至对方地牢")
                    evt.isCancelled = true
                }
            } else if (toIsDungeon) {
                // 不处于地牢 尝试传送至地牢
                if (evt.cause != PlayerTeleportEvent.TeleportCause.UNKNOWN && evt.to.world != evt.from.world) {
                    player.sendLang("dungeon-game-teleport", "传送至对方地牢")
                    evt.isCancelled = true
                }
            } else {
                // 处于地牢 尝试离开
                if (playerDungeon != null) {
                    // Here the destination is an ordinary world, so this blocks leaving the
                    // dungeon by any cross-world teleport that has a known cause.
                    if (evt.cause != PlayerTeleportEvent.TeleportCause.UNKNOWN && evt.to.world != evt.from.world) {
                        player.sendLang("dungeon-game-teleport", "离开地牢")
                        evt.isCancelled = true
                    }
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    fun dungeonPvp(evt: EntityDamageByEntityEvent) {
        // The dungeon is found by the damager's world; outside dungeon worlds the event is left
        // alone.
        DungeonPlus.dungeonManager.getDungeon(evt.damager.world)?.apply {
            val damager = evt.damager
            // Only a direct player-on-player hit is cancelled, and only when the victim is in this
            // dungeon's team. An arrow's damager is the projectile, not a Player, so it passes.
            if (!pvp && damager is Player && evt.entity is Player && team.players.contains(evt.entity.uniqueId)) {
                if (DungeonPlus.pluginManager.teamDamageMessage) {
                    evt.damager.sendLang("dungeon-game-pvp")
                }
                evt.isCancelled = true
            }
        }

    }

    @SubscribeEvent
    fun entity(evt: DungeonEntityEvent) {
        val dungeon = evt.dungeon
        val entity = evt.entity
        // 非玩家实体死亡时检查怪物条件脚本
        if (evt.sourceEvent is EntityDeathEvent) {
            if (entity !is Player) {
                // The dead non-player entity and its dungeon are handed to the monster condition
                // script check.
                dungeon.dungeonContent.dungeonMonster.checkConditionScript((evt.sourceEvent as EntityDeathEvent).entity, dungeon)
            }
        }
    }

    @SubscribeEvent
    fun player(evt: DungeonPlayerEvent) {
        val event = evt.sourceEvent

        when (event) {
            is PlayerMoveEvent -> {
                // computeIfAbsent stores false under "dungeon-is-end" when the key is absent; once
                // it is true, moves are no longer restricted.
                if (evt.dungeon.dungeonMeta.data
                        .computeIfAbsent("dungeon-is-end") { false } as Boolean
                ) {
                    return
                }
                // A spectator may still turn the camera; the move is cancelled only when it would
                // change block.
                if (evt.player.gameMode == GameMode.SPECTATOR && (evt.sourceEvent as PlayerMoveEvent).from.block != (evt.sourceEvent as PlayerMoveEvent).to.block) {
                    (evt.sourceEvent as PlayerMoveEvent).isCancelled = true
                }
            }

            is PlayerJoinEvent -> {
                if (offlineTimeOut) {
                    // With the offline timeout on, a rejoining player is taken off the waiting
                    // list, and a quitting one is added to it instead of leaving at once.
                    DungeonPlus.dungeonManager.takeOfflineWaiting(evt.player.uniqueId)
                }
            }

            is PlayerQuitEvent -> {
                if (offlineTimeOut) {
                    DungeonPlus.dungeonManager.addOfflineWaiting(evt.player)
                } else {
                    evt.dungeon.leave(evt.player)
                }
            }

            is AsyncPlayerChatEvent -> {
                if (DungeonPlus.pluginManager.dungeonChat["enable"] as Boolean) {
                    val format = DungeonPlus.pluginManager.dungeonChat["prefix"].toString()
                    // 过滤聊天事件
                    val prefix = format.replace("<player.name>", (evt.sourceEvent as AsyncPlayerChatEvent).player.name).colored()
                    val message = (evt.sourceEvent as AsyncPlayerChatEvent).message
                    // A message without "*" goes only to the dungeon group and is cancelled. "*hi"
                    // is sent as normal chat with every "*" removed, becoming "hi".
                    if (!message.contains("*")) {
                        evt.dungeon.sendGroupMessage("$prefix $message")
                        (evt.sourceEvent as AsyncPlayerChatEvent).isCancelled = true
                    } else {
                        (evt.sourceEvent as AsyncPlayerChatEvent).message = message.replace("*", "")
                    }
                }
            }

            is PlayerCommandPreprocessEvent -> {
                val message = event.message
                // "/dp join x" gives the label "dp". A label containing "dp" or "dungeon" always
                // passes.
                val label = message.removePrefix("/").substringBefore(" ")
                if (!label.contains("dp") && !label.contains("dungeon")) {
                    if (!evt.player.isOp) {
                        // 判断玩家发送指令
                        val found = DungeonPlus.pluginManager.dungeonCommand.any { message.contains(it) }
                        event.isCancelled = !found
                    }
                }
            }

        }
    }

}
