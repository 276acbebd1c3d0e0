/*
 * Start and End events for a Dungeon, each carrying a BasicInteractScript. They extend
 * PluginDungeonEvent independently and hold separate static HandlerLists, so listening for Start
 * does not deliver End.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon

import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonEvent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class DungeonInteractEvent {

    class Start(dungeon: Dungeon, val interact: BasicInteractScript) : PluginDungeonEvent(dungeon) {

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
     * Same shape as Start; only its HandlerList differs.
     */
    class End(dungeon: Dungeon, val interact: BasicInteractScript) : PluginDungeonEvent(dungeon) {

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
