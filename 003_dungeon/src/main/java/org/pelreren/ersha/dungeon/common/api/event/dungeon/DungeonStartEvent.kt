/*
 * Before and After events for a Dungeon that carry nothing beyond the Dungeon itself. Each has a
 * distinct static HandlerList exposed through @JvmStatic, so Bukkit registers listeners for the
 * two classes separately.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon

import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonEvent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class DungeonStartEvent {

    class Before(dungeon: Dungeon) : PluginDungeonEvent(dungeon) {

        override fun getHandlers(): HandlerList {
            return handlerList
        }

        companion object {

            @Suppress("UNUSED")
            @JvmStatic
            val handlerList = HandlerList()

        }

    }

    /**
     * Same fields as Before; only its own HandlerList separates the two.
     */
    class After(dungeon: Dungeon) : PluginDungeonEvent(dungeon) {

        override fun getHandlers(): HandlerList {
            return handlerList
        }

        companion object {

            @Suppress("UNUSED")
            @JvmStatic
            val handlerList = HandlerList()

        }

    }

}
