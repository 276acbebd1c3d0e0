package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

internal object DungeonStartAndEndListenerDungeonStartAndEndClosure2 : (Dungeon) -> Unit {
    override fun invoke(it: Dungeon) {
        // Flight and game mode are applied a tick after start, once all players are in the world.
        it.team.getPlayers(PlayerStateType.ALL).forEach { player ->
            player.isFlying = false
            // Every player gets the dungeon's game mode, flying cleared first.
            player.gameMode = it.gameMode
        }
    }
}
