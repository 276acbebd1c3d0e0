/*
 * Handles dungeon lifecycle events. At start it sets the world difficulty, stores each player's
 * location and schedules the dungeon's internal tasks, including optional idle chunk unloading.
 * When a player leaves, it strips their dungeon items. Before the end, it marks the dungeon ended
 * and clears tasks, items and entities on the main thread; an edit-save end only clears players.
 * After the end, it tears down players, team, chunks and the BungeeCord state, then after a delay
 * force-clears the world and either restores it in place or unloads it. Dungeon items are
 * lore-marked stacks whose colour-stripped lore line appears in the configured item list.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.DungeonCleanEvent
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonLeaveEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonStartEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.common.api.world.unloadWorld
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.dungeon.submitInternalTask
import org.pelreren.ersha.dungeon.internal.listener.extension.DungeonBungeeChannelListener
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.internal.manager.database.database
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.dungeon.taboolib.platform.util.getEquipment
import org.pelreren.ersha.dungeon.taboolib.platform.util.hasLore
import org.pelreren.ersha.dungeon.taboolib.platform.util.isNotAir
import org.pelreren.ersha.dungeon.taboolib.platform.util.setEquipment
import org.pelreren.ersha.dungeon.taboolib.type.BukkitEquipment
import org.pelreren.ersha.dungeon.taboolib.module.lang.Level
import org.pelreren.ersha.dungeon.utils.bungee.MessageDataPacket
import org.pelreren.ersha.dungeon.utils.debug
import org.pelreren.ersha.dungeon.utils.toByteArray

object DungeonStartAndEndListener {

    @SubscribeEvent
    fun dungeonStartAndEnd(evt: DungeonEvent) {
        val dungeon = evt.dungeon
        // The player list is read once, before the branch, but only the start branch uses it.
        val players = dungeon.team.getPlayers(PlayerStateType.ALL);
        when (val sourceEvent = evt.sourceEvent) {
            is DungeonStartEvent.After -> {
                dungeon.dungeonWorld.difficulty = dungeon.difficulty
                for (player in players) {
                    // These stored locations are what the delayed force-unload below reads back to
                    // teleport any player still left in the world.
                    database.updateLocation(player, player.location)
                }
                dungeon.submitInternalTask("start-player-update", 1, true, action = DungeonStartAndEndListenerDungeonStartAndEndClosure2)
                dungeon.submitInternalTask("interact-entity-area-task", 1, false, false, true, DungeonStartAndEndListenerDungeonStartAndEndClosure3(dungeon))
                if (DungeonPlus.pluginManager.dungeonIdleChunkUnload) {
                    dungeon.submitInternalTask("unload-chunk-task", 30, false, false, true) {
                        val world = it.dungeonWorld;
                        world.loadedChunks.forEach { chunk ->
                            if(chunk.entities.isEmpty() && !dungeon.dungeonContent.dungeonObstacle.isChunk(dungeon,chunk)) { //如果区块没有实体则卸载
                                chunk.unload(false)
                            }
                        }
                    }
                }
            }
            is DungeonLeaveEvent -> {
                removeDungeonItems((sourceEvent as DungeonLeaveEvent).player)
            }
            is DungeonEndEvent.Before -> {
                val world = dungeon.dungeonWorld
                // An edit-save end only clears players and returns early, so the end flag is never
                // set and tasks and entities stay in place.
                if ((evt.sourceEvent as DungeonEndEvent.Before).type == EndType.EDIT_SAVE) {
                    dungeon.clearDungeonPlayers()
                    return
                }
                dungeon.dungeonMeta.put("dungeon-is-end", true)
                // callSyncMethod returns a Future that is not awaited, so this handler returns
                // before the cleanup runs. Tasks are cleared before items and entities are
                // removed.
                Bukkit.getScheduler().callSyncMethod(DungeonPlus.plugin as org.bukkit.plugin.Plugin) {
                    dungeon.clearDungeonTasks();
                    world.players.forEach { player ->
                        removeDungeonItems(player)
                    }
                    dungeon.clearDungeonEntities()
                }

            }
            is DungeonEndEvent.After -> {
                submit(async = false) {
                    val world = dungeon.dungeonWorld
                    Dungeon.startInterval.next(dungeon.team.leader.toString())
                    dungeon.clearDungeonTasks();
                    // clearDungeonPlayers returns the players it removed, and their dungeon items
                    // are stripped here.
                    dungeon.clearDungeonPlayers().forEach { player ->
                        removeDungeonItems(player)
                    }
                    dungeon.clearDungeonEntities(true)
                    dungeon.clearDungeonChunks()
                    if (PluginManager.BUNGEE_CORD) {
                        val messageData = hashMapOf("function" to "DUNGEON-END").toByteArray()
                        // The packet captures team.players before the DISBAND on the next line
                        // runs.
                        val packet = DungeonPlus.gson.toJson(MessageDataPacket(messageData, dungeon.team.players)).toByteArray(Charsets.UTF_8)
                        dungeon.team.playerOperation(dungeon.team.leader, TeamOperationType.DISBAND, true)
                        try {
                            // With nobody online first() throws and the packet waits for the next join.
                            Bukkit.getOnlinePlayers().first().sendPluginMessage(DungeonPlus.plugin, "dungeonplus:bungeecore", packet)
                        } catch (e: Exception) {
                            println("BungeeCord Message storage.")
                            // If no player is online, first() throws and the packet is queued in
                            // the channel listener's message list instead of being sent.
                            DungeonBungeeChannelListener.message.add(packet)
                        }
                    }
                    for (playerId in dungeon.team.players) {
                        DungeonPlus.dungeonManager.resetPlayerDungeon(playerId)
                    }
                    // The clean event is called before the dungeon is removed from the manager,
                    // with the end type of the After event.
                    DungeonCleanEvent(dungeon, dungeon.team, (evt.sourceEvent as DungeonEndEvent.After).type).call()
                    DungeonPlus.dungeonManager.removeDungeon(dungeon)
                    if (DungeonPlus.pluginManager.dungeonEndAutoDisbandTeam) {
                        val leader = dungeon.team.leader
                        dungeon.team.playerOperation(leader, TeamOperationType.DISBAND, true, false)
                    }
                    // This delayed pass snapshots whatever players, entities and chunks are still
                    // in the world after the teardown above.
                    submit(async = false, delay = 100) {
                        val players = world.players
                        val entities = world.entities
                        val chunks = world.loadedChunks
                        debug(Level.INFO, "${world.name} 地牢地图卸载 (剩 {0} 实体, {1} 区块, {2} 玩家)", entities.size, chunks.size, players.size)
                        if (entities.isNotEmpty() || chunks.isNotEmpty() || players.isNotEmpty()) {
                            debug(Level.INFO, "${world.name} 地牢存在未清除对象,正强制卸载")
                            for (entity in entities) {
                                if (entity is Player) {
                                    val loc = database.getPlayerLocation(entity)
                                    entity.teleport(loc, PlayerTeleportEvent.TeleportCause.UNKNOWN);
                                } else {
                                    entity.remove();
                                }
                            }
                            // Chunks are force-unloaded unless instanceKeep is on and fewer than
                            // 3000 are loaded. With instanceKeep on, 500 chunks are kept loaded,
                            // while 3000 are unloaded.
                            if (!(DungeonPlus.mapManager.instanceKeep && chunks.size < 3000)) {
                                for (chunk in chunks) {
                                    chunk.unload(false)
                                }
                            }
                        }
                        // With preFolder, the world is either restored in place (instanceKeep) or
                        // unloaded, and its storage is saved in both cases. Without preFolder, the
                        // world is unloaded and its folder deleted.
                        if (DungeonPlus.mapManager.preFolder) {
                            if (DungeonPlus.mapManager.instanceKeep) {
                                dungeon.dungeonContent.restoreBlocks(dungeon);
                                dungeon.dungeonContent.dungeonObstacle.restoreObstacles(dungeon)
                            } else {
                                world.unloadWorld()
                            }
                            dungeon.dungeonMap?.getStorage(dungeon.dungeonName)?.saveStorage(world.worldFolder,world)
                        } else {
                            world.unloadWorld()
                            world.worldFolder.deleteRecursively()
                        }

                    }
                }

            }
        }

    }
    /**
     * A single AIR stack is shared by all equipment-slot clears.
     */
    private val air = ItemStack(Material.AIR)
    /**
     * Equipment slots are cleared first by setting them to air. Then every matching stack in the
     * inventory contents is gathered and removed in one removeItem call.
     */
    fun removeDungeonItems(player: Player) {
        val inventory = player.inventory
        for (equipment in BukkitEquipment.values()) {
            // The OFF_HAND slot is skipped when MinecraftVersion.major is below 1.
            if (MinecraftVersion.major < 1 && equipment == BukkitEquipment.OFF_HAND) {
                continue
            }
            val item = getEquipment(player, equipment)
            if (checkDungeonItem(item)) {
                setEquipment(player, equipment, air)
            }
        }
        val items: MutableList<ItemStack> = ArrayList()
        inventory.contents.forEach {
            if (checkDungeonItem(it)) {
                items.add(it)
            }
        }
        // removeItem matches stacks by item and amount, so each collected stack removes an equal
        // stack from the inventory.
        inventory.removeItem(*items.toTypedArray())
    }

    /**
     * This returns false for null, air or lore-less stacks, and true as soon as one lore line,
     * once stripped of colour, is an exact entry in dungeonItemList.
     */
    private fun checkDungeonItem(stack: ItemStack?): Boolean {
        if (stack == null || !stack.isNotAir() || !stack.hasLore()) {
            return false
        }
        for (s in stack.itemMeta.lore) {
            if (DungeonPlus.pluginManager.dungeonItemList.contains(removeColor(s))) {
                return true
            }
        }
        return false
    }

    private fun removeColor(s: String): String {
        // This strips each run of § followed by one lowercase letter or digit, so "§a§lKey"
        // becomes "Key". An uppercase code such as "§L" is left in place.
        return s.replace("§+[a-z0-9]".toRegex(), "")
    }


}
