/*
 * Wraps a Bukkit PlayerEvent together with a Dungeon, passing the source event and async flag up
 * to EventImpl.
 */
package org.pelreren.ersha.dungeon.common.api.event

import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerEvent
import org.pelreren.ersha.dungeon.common.api.event.impl.EventImpl
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class DungeonPlayerEvent(
    val dungeon: Dungeon, sourceEvent: PlayerEvent, async: Boolean
) : EventImpl<PlayerEvent>(sourceEvent, async) {

    /**
     * Read from the source event once, when the wrapper is built.
     */
    val player: Player = sourceEvent.player

}
