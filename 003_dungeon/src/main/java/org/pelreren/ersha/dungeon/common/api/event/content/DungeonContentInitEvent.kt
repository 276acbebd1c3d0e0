/*
 * Plugin content event built from a DungeonContent, whose getHandlers returns its own static
 * HandlerList, keeping its listeners apart from those of other event classes.
 */
package org.pelreren.ersha.dungeon.common.api.event.content

import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonContentEvent
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent

class DungeonContentInitEvent(content: DungeonContent) : PluginDungeonContentEvent(content) {

    companion object {

        @Suppress("UNUSED")
        @JvmStatic
        val handlerList = HandlerList()

    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

}
