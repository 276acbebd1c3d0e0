/*
 * Destroys every NPC a dungeon recorded under the dungeon-npc key of its meta data once its end
 * event starts; the annotation lists Adyeshach and Citizens as soft dependencies.
 */
package org.pelreren.ersha.dungeon.internal.listener.extension

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegisterListener
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.pelreren.ersha.dungeon.internal.script.plugin.npc.Npc

@AutoRegisterListener(softDependPlugin = ["Adyeshach", "Citizens"])
class DungeonNpcRemoveListener : Listener {

    @EventHandler(priority = EventPriority.LOWEST)
    fun npcRemove(evt: DungeonEvent) {
        // Only the Before phase of DungeonEndEvent acts, and the key check keeps computeIfAbsent
        // from adding an empty map.
        if (evt.sourceEvent is DungeonEndEvent.Before && evt.dungeon.dungeonMeta.data.containsKey("dungeon-npc")) {
            (evt.dungeon.dungeonMeta.data.computeIfAbsent("dungeon-npc") { mutableMapOf<String, Npc>() } as MutableMap<String, Npc>).values.forEach {
                // Only the map's values are used; its String keys play no part here.
                it.destroy()
            }
        }
    }

}
