/*
 * Reacts to the start and end phases of a dungeon, which arrive wrapped in a DungeonEvent. After
 * start, it records each team member's location in the dungeon's content metadata and schedules a
 * task that resets flight and game mode. Before end, it stops every task id registered in the
 * dungeon metadata. It then, on the main thread, removes non-player entities, strips
 * dungeon-tagged items, sends players back and unloads chunks. After end, it notifies the proxy
 * when BungeeCord mode is on and schedules unloading and deletion of the world, so the
 * start-location map is the state linking start to end.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import java.util.UUID

import kotlin.text.Charsets
import kotlin.text.Regex
import kotlin.io.deleteRecursively

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.DungeonEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonEndEvent
import org.pelreren.ersha.dungeon.common.api.event.dungeon.DungeonStartEvent
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.listener.extension.DungeonBungeeChannelListener
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.internal.manager.TaskManagerRunTaskInlinedGetOrDefaultClosure
import org.pelreren.ersha.dungeon.internal.manager.stopTask
import org.pelreren.ersha.dungeon.internal.manager.task.BasicTask
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.utils.toByteArray
import org.pelreren.ersha.dungeon.utils.bungee.MessageDataPacket

object DungeonStartAndEndListener {

    @SubscribeEvent
    fun dungeonStartAndEnd(evt: DungeonEvent) {
        val dungeon = evt.dungeon

        // The map is created by whichever event comes first and kept in content metadata, so
        // locations saved after start are still present when the end-before branch passes it to
        // resetDungeonWorld.
        val data = dungeon.dungeonContent.contentMeta.data.computeIfAbsent("player-start-location") { LinkedHashMap<UUID, Location>() } as MutableMap<UUID, Location>

        val players = dungeon.team.getPlayers(PlayerStateType.ALL)

        when (val sourceEvent = evt.sourceEvent) {
            is DungeonStartEvent.After -> {
                dungeon.dungeonWorld.difficulty = dungeon.difficulty

                // Each player's position at start is stored by UUID; resetDungeonWorld removes
                // each entry as it teleports that player back.
                for (player in players) {
                    val uuid = player.uniqueId
                    val location = player.location
                    data[uuid] = location
                }

                // Including the dungeon UUID keeps task ids distinct when several dungeons run at
                // once.
                val id = "start-player-update-${dungeon.dungeonUuid}"
                // register the task id so it can be stopped when the dungeon ends
                val taskData = dungeon.dungeonMeta.data.computeIfAbsent("dungeon-plugin-task", TaskManagerRunTaskInlinedGetOrDefaultClosure<Any, Any>()) as MutableList<String>
                taskData.add(id)
                BasicTask().action {
                    for (player in players) {
                        player.isFlying = false
                        player.gameMode = dungeon.gameMode
                    }
                }.apply {
                    time = 1
                    this.id = id
                    this.sync = true
                }.run {
                    DungeonPlus.taskManager.runTask(id, this)
                }
            }

            is DungeonEndEvent.Before -> {
                val world = dungeon.dungeonWorld

                val taskList = dungeon.dungeonMeta.data.computeIfAbsent("dungeon-plugin-task") {
                    mutableListOf<String>()
                } as MutableList<String>
                // Every registered id, including the start update task, is stopped before the
                // world is reset.
                taskList.forEach { it.stopTask() }

                // Entity removal and teleports run through callSyncMethod on the server main
                // thread; the returned Future is not awaited.
                Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin) {
                    resetDungeonWorld(world, dungeon, data)
                }
            }

            is DungeonEndEvent.After -> {

                if (PluginManager.BUNGEE_CORD) {
                    val dataMap: HashMap<String, Any> = hashMapOf()
                    dataMap["function"] = "DUNGEON-END"
                    val messageDataPacket = MessageDataPacket(dataMap.toByteArray(), evt.dungeon.team.players)
                    val packet = DungeonPlus.gson.toJson(messageDataPacket).toByteArray(Charsets.UTF_8)
                    dungeon.team.playerOperation(dungeon.team.leader, TeamOperationType.DISBAND, true)
                    try {
                        // A plugin message needs an online player to carry it; with nobody online,
                        // next() throws and the catch queues the packet in
                        // DungeonBungeeChannelListener.message instead.
                        val player = Bukkit.getOnlinePlayers().iterator().next()
                        player.sendPluginMessage(DungeonPlus.instance.plugin, "DungeonPlus", packet)
                    } catch (exception: Exception) {
                        println("BungeeCord Message storage.")
                        DungeonBungeeChannelListener.message.add(packet)
                    }
                }

                val world = dungeon.dungeonWorld
                BasicTask().action {
                    // The world is unloaded with saving enabled, then its folder is deleted from
                    // disk.
                    Bukkit.unloadWorld(world, true)
                    val worldFolder = world.worldFolder
                    worldFolder.deleteRecursively()
                }.apply {
                    time = 5
                    this.id = "end-${dungeon.dungeonUuid}"
                    this.sync = true
                }.run {
                    DungeonPlus.taskManager.runTask(this.id, this)
                }
            }

            else -> {}
        }
    }

    fun removeDungeonItems(player: Player) {
        val inventory = player.inventory
        val air = ItemStack(Material.AIR)

        // Off-hand and armor slots are cleared one by one before the general removal below.
        if (inventory.itemInOffHand.check()) inventory.itemInOffHand = air
        if (inventory.helmet.check()) inventory.helmet = air
        if (inventory.chestplate.check()) inventory.chestplate = air
        if (inventory.leggings.check()) inventory.leggings = air
        if (inventory.boots.check()) inventory.boots = air

        // contents can hold null slots; check returns false for them, so only dungeon-tagged
        // stacks reach removeItem.
        inventory.removeItem(*inventory.contents.filter { it.check() }.toTypedArray())
    }

    /**
     * An item is a dungeon item when any lore line, after stripping section-sign codes, exactly
     * matches an entry in dungeonItemList; null, air or lore-less items never match.
     */
    private fun ItemStack?.check(): Boolean {
        if (this == null) return false
        if (type == Material.AIR) return false
        if (hasItemMeta()) {
            val lore = itemMeta.lore ?: mutableListOf()
            lore.forEach {
                if (DungeonPlus.pluginManager.dungeonItemList.contains(it.filter())) {
                    return true
                }
            }
        }
        return false
    }

    private fun String.filter(): String {
        // For example, "§a§lKey" becomes "Key", because both "§a" and "§l" are removed.
        return this.replace(Regex("§+[a-z0-9]"), "")
    }

    private fun resetDungeonWorld(
        world: World,
        dungeon: Dungeon,
        data: MutableMap<UUID, Location>
    ) {
        // Players are kept so they can be teleported out below.
        world.entities.filter { it !is Player }.forEach(Entity::remove)

        world.players.forEach {
            removeDungeonItems(it)
            // Players with no saved start location, such as ones who joined after start, go to the
            // spawn of the plugin manager's world.
            val location = (data.remove(it.uniqueId) ?: DungeonPlus.pluginManager.world.spawnLocation)
            if (location != null) {
                it.teleport(location, PlayerTeleportEvent.TeleportCause.UNKNOWN)
            }
        }

        // Chunks are unloaded without saving.
        dungeon.dungeonWorld.loadedChunks.forEach { it.unload(false) }
    }

}
