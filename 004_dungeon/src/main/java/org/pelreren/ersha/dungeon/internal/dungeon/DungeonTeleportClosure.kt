/*
 * Teleports either one given entity or every team player to a fixed location when it runs as a
 * platform task, then schedules an optional callback on an async task. When reset is set, players
 * stop flying and get the dungeon's game mode before they move. In a team teleport, spectating
 * players that have a death record keep its Int value, but its stored location is replaced with
 * the target location.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerTeleportEvent
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submitAsync
import org.pelreren.ersha.dungeon.taboolib.common.platform.service.PlatformExecutor
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.toPair

internal class DungeonTeleportClosure(
    private val player: Entity?,
    private val dungeon: Dungeon,
    private val afterFunc: (() -> Unit)?,
    private val reset: Boolean,
    private val location: Location
) : Function1<PlatformExecutor.PlatformTask, Unit> {

    override fun invoke(p1: PlatformExecutor.PlatformTask) {
        // Without a single target entity the whole team is teleported
        if (player?.let { entity ->
                if (entity is Player && reset) {
                    entity.isFlying = false
                    entity.gameMode = dungeon.gameMode
                }
                // teleport returns a non-null Boolean, so the let result is non-null whenever an
                // entity is given. The team branch therefore runs only when the entity is null,
                // whether or not this teleport succeeded.
                entity.teleport(location, PlayerTeleportEvent.TeleportCause.UNKNOWN)
            } == null) {
            dungeon.team.getPlayers(PlayerStateType.ALL).forEach { player ->
                if (reset) {
                    player.isFlying = false
                    player.gameMode = dungeon.gameMode
                }
                if (player.gameMode == GameMode.SPECTATOR) {
                    val data: SourcePair<Int, Location>? = dungeon.dungeonMeta.deaths[player.uniqueId]
                    data?.let {
                        dungeon.dungeonMeta.deaths[player.uniqueId] = (it.first.toPair(location))
                    }
                }
                player.teleport(location, PlayerTeleportEvent.TeleportCause.UNKNOWN)
            }
        }
        afterFunc?.let { submitAsync { it() } }
    }

}
