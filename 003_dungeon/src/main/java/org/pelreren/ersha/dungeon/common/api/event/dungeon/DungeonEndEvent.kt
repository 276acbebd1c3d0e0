/*
 * Two end events for a Dungeon, Before and After, both carrying an EndType. Each nested class
 * keeps its own static HandlerList returned by getHandlers, so a listener registered for one is
 * not handed the other.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon

import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonEvent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class DungeonEndEvent {

    /**
     * reward is a var, so listeners can reassign it while handling the event; After has no reward
     * field at all.
     */
    class Before(dungeon: Dungeon, var reward: Boolean, val type: EndType) :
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

    class After(dungeon: Dungeon, val type: EndType) :
        PluginDungeonEvent(dungeon) {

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
