/*
 * Groups three end-of-dungeon events as nested classes, each with its own static HandlerList, so a
 * listener for one stage never receives another. Before and TriggerScript expose a mutable reward
 * flag, and TriggerScript also has a mutable delay. After carries only the dungeon and the
 * EndType.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon

import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonEvent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

/**
 * 副本事件
 *
 * 副本结束时会触发的事件
 */
class DungeonEndEvent {
    /**
     * reward and delay are var, so listeners can overwrite them; type stays fixed.
     */
    class TriggerScript(dungeon: Dungeon, var reward: Boolean, var delay: Int, val type: EndType) :
        PluginDungeonEvent(dungeon) {
        override fun getHandlers(): HandlerList {
            return handlerList
        }

        companion object {
            private val handlerList = HandlerList()

            @JvmStatic
            fun getHandlerList() = handlerList
        }
    }

    /**
     * 副本结束前会触发。
     */
    class Before(dungeon: Dungeon, var reward: Boolean, val type: EndType) : PluginDungeonEvent(dungeon) {
        override fun getHandlers(): HandlerList {
            return handlerList
        }

        companion object {
            private val handlerList = HandlerList()

            @JvmStatic
            fun getHandlerList() = handlerList
        }
    }

    /**
     * 副本结束后会触发。
     */
    class After(dungeon: Dungeon, val type: EndType) : PluginDungeonEvent(dungeon) {

        /**
         * A listener can change nothing on this event.
         */
        override fun getHandlers(): HandlerList {
            return handlerList
        }

        companion object {

            private val handlerList = HandlerList()

            @JvmStatic
            fun getHandlerList() = handlerList

        }
    }
}
