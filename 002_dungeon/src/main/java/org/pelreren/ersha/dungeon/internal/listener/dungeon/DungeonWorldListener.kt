/*
 * Keeps chunks of a running dungeon world loaded while they still hold entities, by cancelling
 * their unload events until the dungeon's meta data marks it ended.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.bukkit.event.world.ChunkUnloadEvent
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent

object DungeonWorldListener {

    /**
     * Shared by all worlds; once set false it never turns back, so the entity check is not tried
     * again.
     */
    private var unload = true

    @SubscribeEvent(ignoreCancelled = true)
    fun chunk(evt: ChunkUnloadEvent) {
        DungeonPlus.dungeonManager.getDungeon(evt.world)?.also {
            // computeIfAbsent stores false on first sight, so a dungeon without the flag counts as
            // still running.
            if (!(it.dungeonMeta.data.computeIfAbsent("dungeon-is-end") { false } as Boolean) && unload) {
                try {
                    if (evt.chunk.entities.isNotEmpty()) {
                        evt.isCancelled = true
                    }
                } catch (ex: NoSuchMethodError) {
                    // The server lacks this API, so the check is skipped from now on
                    unload = false
                }
            }
        }
    }
}
