/*
 * Groups the Bukkit events for starting a dungeon into three phases: Before, State and After. In
 * State, listeners can change the mutable start flag to decide whether the dungeon starts. Each
 * nested class keeps its own static HandlerList and exposes it through both getHandlerList and
 * getHandlers, as Bukkit requires.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon

import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonEvent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class DungeonStartEvent {

    /**
     * 副本开始事件 - 开始前
     *
     * @param dungeon 副本
     */
    class Before(dungeon: Dungeon) : PluginDungeonEvent(dungeon) {

        companion object {
            /**
             * Each class has its own list, so listeners of one phase never receive the other
             * phases.
             */
            private val handlers = HandlerList()

            @JvmStatic
            fun getHandlerList(): HandlerList = handlers
        }

        override fun getHandlers(): HandlerList = handlers

    }

    /**
     * 副本开始状态 - 允许修改是否开始副本
     *
     * @param dungeon 副本
     * @param start 副本开始状态
     */
    class State(dungeon: Dungeon, var start: Boolean) : PluginDungeonEvent(dungeon) {

        companion object {
            private val handlers = HandlerList()

            @JvmStatic
            fun getHandlerList(): HandlerList = handlers
        }

        override fun getHandlers(): HandlerList = handlers

    }

    /**
     * 副本开始事件 - 开始后
     *
     * @param dungeon 副本
     */
    class After(dungeon: Dungeon) : PluginDungeonEvent(dungeon) {

        companion object {
            private val handlers = HandlerList()

            @JvmStatic
            fun getHandlerList(): HandlerList = handlers
        }

        override fun getHandlers(): HandlerList = handlers

    }

}
