/*
 * Deletes every hologram recorded in a dungeon's metadata at the Before phase of its end, and is
 * registered only when HolographicDisplays is present.
 */
package org.pelreren.ersha.dungeon.internal.listener.extension

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegisterListener
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.pelreren.ersha.dungeon.internal.manager.extension.hologram.HologramManager

@AutoRegisterListener(dependPlugin = ["HolographicDisplays"])
class DungeonHologramRemoveListener : Listener {
    @EventHandler
    fun hologramRemove(evt: DungeonEvent) {
        val event = evt.sourceEvent
        if (event is DungeonEndEvent.Before && evt.dungeon.dungeonMeta.data.containsKey("dungeon-hologram")) {
            val list =
                evt.dungeon.dungeonMeta.data.computeIfAbsent("dungeon-hologram") { ArrayList<String?>() } as MutableList<String?>
            for (s in list) {
                // Ids with no matching hologram are skipped.
                val hologram = HologramManager.getHologram(s) ?: continue
                hologram.delete(evt.dungeon, true)
            }
        }
    }
}
