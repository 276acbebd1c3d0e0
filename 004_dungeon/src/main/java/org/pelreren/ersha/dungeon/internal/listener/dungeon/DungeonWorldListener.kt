/*
 * Keeps dungeon worlds' chunks loaded and turns chest opening into a one-time loot pickup. Both
 * handlers find the dungeon for the world or player and skip everything outside one. The chunk
 * handler cancels unloads of chunks that hold entities until the dungeon meta flag
 * "dungeon-is-end" is true. The inventory handler cancels every container view in a dungeon. For
 * chests it copies the items into the player's inventory and records the chest's location string
 * under "chest-opened".
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.bukkit.Material
import org.bukkit.block.Chest
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryOpenEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.world.ChunkUnloadEvent
import org.bukkit.inventory.Inventory
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.utils.contentLocation

object DungeonWorldListener {

    @SubscribeEvent(ignoreCancelled = true)
    fun chunk(evt: ChunkUnloadEvent) {
        val dungeon = DungeonPlus.dungeonManager.getDungeon(evt.world) ?: return
        // A missing key is stored as false, so the dungeon counts as unfinished until something
        // else sets it.
        val isFinished = dungeon.dungeonMeta.data.computeIfAbsent("dungeon-is-end") { false } as Boolean
        if (!isFinished && unload) {
            try {
                if (evt.chunk.entities.isNotEmpty()) {
                    evt.isCancelled = true
                }
            } catch (e: NoSuchMethodError) {
                // 旧版本未实现.
                unload = false
            }
        }
    }

    /**
     * Shared by all dungeons for the life of the process.
     */
    private var unload = true

    @SubscribeEvent
    fun dungeonOpened(evt: InventoryOpenEvent) {
        val player = evt.player
        val type = evt.inventory.type
        if (player is Player) {
            // 判断副本世界
            val dungeon = DungeonPlus.dungeonManager.getDungeon(player) ?: return

            if (type != InventoryType.CHEST) {
                player.sendMessage("§7当前区域无法开启该类型的容器")
                evt.isCancelled = true
                return
            }

            // 获取目标容器
            val location = evt.inventory.location ?: return
            // Cancelled before the chest check, so no container window with a location ever opens
            // in a dungeon.
            evt.isCancelled = true

            if (location.block.state is Chest) {
                val contentLocation = location.contentLocation()
                val clickedRecords = dungeon.dungeonMeta.data.computeIfAbsent("chest-opened") { mutableListOf<String>() } as MutableList<String>
                if (clickedRecords.contains(contentLocation)) {
                    player.sendMessage("§7该宝箱已被探索过")
                    return
                }
                // 获取宝箱内容
                val items = WorldCreatorAPI.API.getChestItems(evt.inventory)
                    .filter { it != null && it.type != Material.AIR }
                if (items.isNotEmpty()) {
                    // Each item needs a fully empty slot, even if it could stack. With 3 items and
                    // 2 empty slots the pickup is refused and the chest is not recorded, so it can
                    // be tried again.
                    val freeSpace = player.inventory.storageContents.count { it == null || it.type == Material.AIR }

                    if (items.size > freeSpace) {
                        player.sendMessage("§7背包空间不足,无法拾取该宝箱中物品")
                        return
                    }
                    player.inventory.addItem(*items.toTypedArray())
                    player.sendMessage("§7从该宝箱探索到 §f${items.size} §7个物品")
                } else {
                    player.sendMessage("§7该宝箱内没有任何物品")
                }

                // Empty chests are recorded too, so reopening one reports it as already explored.
                clickedRecords.add(contentLocation)
            }
        }
    }

    @Suppress("UnstableApiUsage")
    private fun Inventory.isCraftMinecartChest(): Boolean {
        return holder!!.javaClass.name.contains("CraftMinecartChest")
    }

}
