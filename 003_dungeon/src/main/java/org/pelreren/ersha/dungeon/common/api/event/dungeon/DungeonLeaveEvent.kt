/*
 * Dungeon event that carries a Player and a death flag, with one static HandlerList shared by
 * getHandlers and the static getHandlerList lookup.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon

import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonEvent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class DungeonLeaveEvent(dungeon: Dungeon, val player: Player, val death: Boolean) :
    PluginDungeonEvent(dungeon) {

    companion object {

        @Suppress("UNUSED")
        @JvmStatic
        val handlerList = HandlerList()

    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

}
