/*
 * When a dungeon's end begins, deletes each hologram whose name the dungeon listed under the
 * dungeon-hologram key of its meta data; the annotation names HolographicDisplays as a dependency.
 */
package org.pelreren.ersha.dungeon.internal.listener.extension

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegisterListener
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.pelreren.ersha.dungeon.internal.manager.extension.hologram.HologramManager

@AutoRegisterListener(dependPlugin = ["HolographicDisplays"])
class DungeonHologramRemoveListener : Listener {

    @EventHandler(priority = EventPriority.LOWEST)
    fun hologramRemove(evt: DungeonEvent) {
        // sourceEvent narrows the general DungeonEvent to the before-end phase, and the
        // containsKey check means computeIfAbsent below only reads and never inserts an empty
        // list.
        if (evt.sourceEvent is DungeonEndEvent.Before && evt.dungeon.dungeonMeta.data.containsKey("dungeon-hologram")) {
            (evt.dungeon.dungeonMeta.data.computeIfAbsent("dungeon-hologram") { mutableListOf<String>() } as MutableList<String>).forEach {
                // A name with no matching hologram is skipped rather than ending the loop.
                val hologram = HologramManager.getHologram(it)?: return@forEach
                hologram.delete(evt.dungeon, true)
            }
        }
    }

}
