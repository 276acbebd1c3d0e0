/*
 * Handles players dying inside a dungeon. On death, the player becomes a spectator and the
 * "Player_Death" interaction fires. Then either revive data is recorded, or the player leaves the
 * dungeon. When revive is on and every team member is a spectator, the internal task
 * "player-all-death" is scheduled after timeout. The respawn handler returns the player to the
 * stored death location when deathAutoReview is off. The move handler snaps any spectator in a
 * dungeon back to its default location.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.bukkit.GameMode
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.submitInternalTask
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.EventPriority
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.adaptPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.chat.RawMessage
import org.pelreren.ersha.dungeon.utils.toPair
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.asLangText

object DungeonPlayerDeathListener {

    /**
     * The delay passed to submitInternalTask is also shown in the team wait message.
     */
    internal val timeout: Int by lazy(DungeonPlayerDeathListenerTimeoutClosure2)
    private val death: RawMessage by lazy(DungeonPlayerDeathListenerDeathClosure2)

    @SubscribeEvent
    fun respawn(evt: PlayerRespawnEvent) {
        if (!DungeonPlus.pluginManager.deathAutoReview) {
            val player = evt.player
            val dungeon = DungeonPlus.dungeonManager.getDungeon(player) ?: return
            // Any missing step (no dungeon, no death record, or no stored location) keeps the
            // server's default respawn location.
            evt.respawnLocation = (dungeon.dungeonMeta.deaths[player.uniqueId] ?: return).second ?: return
        }
    }

    @SubscribeEvent
    fun move(evt: PlayerMoveEvent) {
        val player = evt.player
        if (evt.from.block != evt.to.block && player.gameMode == GameMode.SPECTATOR) {
            DungeonPlus.dungeonManager.getDungeon(player)?.also { dungeon ->
                val location = dungeon.getDefaultLocation(dungeon.dungeonWorld)
                // Cause UNKNOWN lets this teleport pass DungeonBasisListener's teleport guard.
                player.teleport(location, TeleportCause.UNKNOWN)
            }
        }
    }

    @SubscribeEvent(ignoreCancelled = true, priority = EventPriority.LOWEST)
    fun death(evt: PlayerDeathEvent) {
        val player = evt.entity
        val uuid = player.uniqueId
        DungeonPlus.dungeonManager.getDungeon(player)?.also { dungeon ->
            player.gameMode = GameMode.SPECTATOR
            if (DungeonPlus.pluginManager.deathAutoReview) {
                // With auto-review on, health is refilled so the player carries on as a spectator.
                player.health = player.maxHealth
            }
            dungeon.dungeonContent.dungeonInteract.trigger("Player_Death", dungeon, evt.entity, evt.entity)
            if (dungeon.dungeonMeta.revive["revive"] as Boolean) {
                // The first death creates an entry holding the configured revive number.
                val data = dungeon.dungeonMeta.deaths.computeIfAbsent(uuid) {
                    (dungeon.dungeonMeta.revive["number"] as Int).toPair(player.location)
                }
                // Each death replaces the stored location with the current one and keeps the count
                // unchanged. For example, with number 3, deaths at A and then B leave (3, B).
                dungeon.dungeonMeta.deaths[uuid] = data.first.toPair(player.location)
                if (DungeonPlus.pluginManager.reviveMessage) death.sendTo(adaptPlayer(player))
                val players = dungeon.team.getPlayers(PlayerStateType.ALL).filter {
                    it.gameMode == GameMode.SPECTATOR
                }
                // Spectators are counted among all team players. In a team of 4, the fourth
                // spectator triggers the wait.
                if (players.size >= dungeon.team.players.size) {
                    dungeon.team.sendTeamMessage(
                        console().asLangText(
                            "dungeon.game.death-timeout-wait",
                            timeout
                        )
                    )
                    dungeon.submitInternalTask("player-all-death", timeout) {
                        DungeonPlayerDeathListenerDeathClosure5(it).invoke()
                    }
                }
            } else {
                // With revive disabled, a death removes the player from the dungeon immediately.
                dungeon.leave(player)
                player.sendLang("dungeon.game.death")
            }
        }
    }

}
