/*
 * Destroys every NPC stored in a dungeon's metadata at the Before phase of its end, with Adyeshach
 * and Citizens as soft dependencies for registration.
 */
package org.pelreren.ersha.dungeon.internal.listener.extension

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegisterListener
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.pelreren.ersha.dungeon.internal.script.plugin.npc.Npc

@AutoRegisterListener(softDependPlugin = ["Adyeshach", "Citizens"])
class DungeonNpcRemoveListener : Listener {
    @EventHandler
    fun npcRemove(evt: DungeonEvent) {
        val event = evt.sourceEvent
        // Dungeons that never stored NPCs are skipped before the map is read.
        if (event is DungeonEndEvent.Before && evt.dungeon.dungeonMeta.data.containsKey("dungeon-npc")) {
            // Since the key exists, the LinkedHashMap fallback is used only when the stored value
            // is null; the cast assumes names mapped to Npc objects.
            val npc = evt.dungeon.dungeonMeta.data.computeIfAbsent("dungeon-npc") { LinkedHashMap<String, Npc>() } as MutableMap<String, Npc>
            for (npcValue in npc.values) {
                npcValue.destroy()
            }
        }
    }
}
