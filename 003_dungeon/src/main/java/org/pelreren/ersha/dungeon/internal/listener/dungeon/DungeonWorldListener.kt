/*
 * Sets game rules on worlds whose name contains "dungeon_" as they initialize, and cancels the
 * unloading of chunks that still hold entities while their dungeon has not ended. The chunk
 * handler reads the dungeon's "dungeon-is-end" flag and the shared unload switch.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.bukkit.event.world.ChunkUnloadEvent
import org.bukkit.event.world.WorldInitEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent

object DungeonWorldListener {

    @SubscribeEvent(ignoreCancelled = true)
    fun dungeonWorld(evt: WorldInitEvent) {
        // Any world whose name includes "dungeon_", for example "my_dungeon_1", is treated as a
        // dungeon world.
        if (!evt.world.name.contains("dungeon_")) return
        with(evt.world) {
            setGameRuleValue("keepInventory", "true")
            setGameRuleValue("doMobSpawning", "false")
            setGameRuleValue("mobGriefing", "false")
            isAutoSave = false
            keepSpawnInMemory = false
        }
    }

    @SubscribeEvent(ignoreCancelled = true)
    fun chunk(evt: ChunkUnloadEvent) {
        val dungeon = DungeonPlus.dungeonManager.getDungeon(evt.world)
        if (dungeon != null) {
            // computeIfAbsent stores false when the flag is missing, so a dungeon counts as
            // running until something sets it to true.
            if (!(dungeon.dungeonMeta.data.computeIfAbsent("dungeon-is-end") { false } as Boolean) && unload) {
                try {
                    val entities = evt.chunk.entities
                    if (entities.isNotEmpty()) {
                        evt.isCancelled = true
                    }
                } catch (exception :NoSuchMethodError){
                    unload = false
                }
            }
        }
    }

    /**
     * Shared across all worlds and only ever turned off.
     */
    private var unload = true
}
