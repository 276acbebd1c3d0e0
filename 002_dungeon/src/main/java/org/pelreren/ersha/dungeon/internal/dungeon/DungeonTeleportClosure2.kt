/*
 * Teleports one entity, or every player in the dungeon's team when no entity is given. It then
 * runs a follow-up callback asynchronously.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerTeleportEvent
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submitAsync
import org.pelreren.ersha.dungeon.taboolib.common.platform.service.PlatformExecutor

internal class DungeonTeleportClosure2(
    private val player: Entity?,
    private val `object`: Dungeon,
    private val reset: Boolean,
    private val location: Location,
    private val afterFunc: () -> Unit
) : (PlatformExecutor.PlatformTask) -> Unit {

    override fun invoke(submit: PlatformExecutor.PlatformTask) {
        // isPlayer is null only when no entity was given, because otherwise it holds teleport's
        // Boolean result.
        val isPlayer = player?.run {
            // With reset, flight is turned off and the dungeon's game mode is applied. Non-player
            // entities are only teleported.
            if (this is Player && reset) {
                isFlying = false
                gameMode = `object`.gameMode
            }
            teleport(location, PlayerTeleportEvent.TeleportCause.UNKNOWN)
        }
        // 未指定实体时传送队伍内所有玩家
        if (isPlayer == null) {
            `object`.team.getPlayers(PlayerStateType.ALL).forEach {
                if (reset) {
                    it.isFlying = false
                    it.gameMode = `object`.gameMode
                }
                it.teleport(location, PlayerTeleportEvent.TeleportCause.UNKNOWN)
            }
        }

        // afterFunc runs asynchronously, after all teleport calls above have been issued.
        submitAsync {
            afterFunc()
        }
    }
}
