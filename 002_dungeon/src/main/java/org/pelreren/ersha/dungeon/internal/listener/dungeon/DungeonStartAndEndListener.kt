/*
 * Reacts to dungeon lifecycle events: it prepares players when a dungeon starts and tears the
 * dungeon down when it ends. One handler receives every DungeonEvent and branches on its source
 * event. Start saves player locations and schedules internal tasks. Leave and end strip items
 * whose lore marks them as dungeon items. The end-after branch clears players, entities, tasks and
 * chunks, notifies the BungeeCord channel, fires DungeonCleanEvent, and then unloads and deletes
 * the world. The locations saved at start are where the delayed unload sends players still left in
 * the world.
 */
package org.pelreren.ersha.dungeon.internal.listener.dungeon

import java.util.ArrayList
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause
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
import org.pelreren.ersha.dungeon.internal.dungeon.submitInternalTask
import org.pelreren.ersha.dungeon.internal.listener.extension.DungeonBungeeChannelListener
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.internal.manager.database.database
import org.pelreren.ersha.dungeon.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.taboolib.module.lang.Level
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.dungeon.taboolib.platform.util.getEquipment
import org.pelreren.ersha.dungeon.taboolib.platform.util.hasLore
import org.pelreren.ersha.dungeon.taboolib.platform.util.isNotAir
import org.pelreren.ersha.dungeon.taboolib.platform.util.setEquipment
import org.pelreren.ersha.dungeon.taboolib.type.BukkitEquipment
import org.pelreren.ersha.dungeon.utils.bungee.MessageDataPacket
import org.pelreren.ersha.dungeon.utils.debug
import org.pelreren.ersha.dungeon.utils.toByteArray
import kotlin.io.deleteRecursively

object DungeonStartAndEndListener {
    
    /**
     * Shared empty stack that is written into equipment slots which held a dungeon item.
     */
    private val air = ItemStack(Material.AIR)
    
    @SubscribeEvent
    fun dungeonStartAndEnd(evt: DungeonEvent){
        val dungeon = evt.dungeon
        val players = dungeon.team.getPlayers(PlayerStateType.ALL)
        // Only the After phase of a start is handled, so the world and team already exist here.
        if(evt.sourceEvent is DungeonStartEvent.After){
            dungeon.dungeonWorld.difficulty = dungeon.difficulty
            players.forEach { database.updateLocation(it, it.location) }
            dungeon.submitInternalTask("start-player-update", 1, true){
                it.team.getPlayers(PlayerStateType.ALL).forEach { player ->
                    player.isFlying = false
                    player.gameMode = it.gameMode
                }
            }
            dungeon.submitInternalTask("interact-entity-area-task", 1, false, false, true){
                it.dungeonContent.dungeonInteract.trigger("Entity_Area", dungeon, null)
            }
            
        }else if(evt.sourceEvent is DungeonLeaveEvent){
            val player = (evt.sourceEvent as DungeonLeaveEvent).player
            removeDungeonItems(player)
        }else if(evt.sourceEvent is DungeonEndEvent.Before){
            val world = dungeon.dungeonWorld
            // An edit-save end only removes players; any other end type flags the dungeon as
            // ended, then strips items and clears entities through callSyncMethod so that work
            // runs on the main server thread.
            if((evt.sourceEvent as DungeonEndEvent.Before).type != EndType.EDIT_SAVE){
                dungeon.dungeonMeta["dungeon-is-end"] = true
                Bukkit.getScheduler().callSyncMethod(DungeonPlus.plugin){
                    world.players.forEach { removeDungeonItems(it) }
                    dungeon.clearDungeonEntities()
                }
            }else{
                dungeon.clearDungeonPlayers()
            }
        }else if(evt.sourceEvent is DungeonEndEvent.After){
            // Cleanup order matters: players are pulled out and stripped first, and the dungeon is
            // removed from the manager before the delayed world unload.
            submit(false,false,0L,0L,null){
                dungeon.clearDungeonPlayers().forEach { removeDungeonItems(it) }
                dungeon.clearDungeonEntities(true)
                dungeon.clearDungeonTasks()
                dungeon.clearDungeonChunks()
                if(PluginManager.BUNGEE_CORD){
                    val messageData = HashMap<String,String>().also { it["function"] = "DUNGEON-END" }.toByteArray()
                    val messageDataPacket = MessageDataPacket(messageData, evt.dungeon.team.players)
                    val packet = DungeonPlus.gson.toJson(messageDataPacket).toByteArray(Charsets.UTF_8)
                    dungeon.team.playerOperation(dungeon.team.leader, TeamOperationType.DISBAND, isForce = true)
                    try {
                        // first() throws when no player is online, and the catch then queues the
                        // packet on DungeonBungeeChannelListener instead of sending it.
                        Bukkit.getOnlinePlayers().first().sendPluginMessage(DungeonPlus.plugin,"dungeonplus:bungeecore",packet)
                    }catch (e: Exception){
                        // no player online to carry the message, keep it for later
                        println("BungeeCord Message storage.")
                        DungeonBungeeChannelListener.message.add(packet)
                    }
                }
                val world = dungeon.dungeonWorld
                dungeon.team.players.forEach { DungeonPlus.dungeonManager.resetPlayerDungeon(it) }
                DungeonCleanEvent(dungeon, dungeon.team, (evt.sourceEvent as DungeonEndEvent.After).type).call()
                DungeonPlus.dungeonManager.removeDungeon(dungeon)
                // Delayed by 100 ticks, so the earlier cleanup has a chance to empty the world
                // before it is checked.
                submit(false,false,100L,0L,null){
                    val players = world.players
                    val entities = world.entities
                    val chunks = world.loadedChunks
                    debug(Level.INFO, world.name + " 地牢地图卸载 (剩 {0} 实体, {1} 区块, {2} 玩家)", entities.size, chunks.size, players.size)
                    // anything still left in the world is forced out before unloading
                    if(!(entities.size <= 0 && chunks.isEmpty() && players.size <= 0)){
                        debug(Level.INFO, world.name + " 地牢存在未清除对象,正强制卸载")
                        entities.forEach {
                            if (it is Player) it.teleport(database.getPlayerLocation(it), TeleportCause.UNKNOWN)
                            else it.remove()
                        }
                        chunks.forEach { it.unload(false) }
                    }
                    unloadWorld(world)
                    // The folder is deleted only after unloadWorld, so the world is no longer
                    // loaded when its files are removed.
                    world.worldFolder.deleteRecursively()
                }
            }
        }
    }
    
    @SubscribeEvent
    fun dungeonCleanEvent(evt: DungeonCleanEvent){
         // The disband is driven by the plugin setting dungeonEndAutoDisbandTeam and uses the team
         // leader as the operator.
         if(DungeonPlus.pluginManager.dungeonEndAutoDisbandTeam){
            val leader = evt.team.leader
            evt.team.playerOperation(leader,TeamOperationType.DISBAND,sync = false)
         }
    }
    
    /**
     * Clears equipment slots first by overwriting them with air, then collects the matching stacks
     * from the inventory contents and removes them in a single removeItem call.
     */
    fun removeDungeonItems(player: Player){
        val inv = player.inventory
        for (type in BukkitEquipment.values()) {
            if(MinecraftVersion.major < 1 && type == BukkitEquipment.OFF_HAND) continue
            val item = player.getEquipment(type)
            if (item?.let { checkDungeonItem(it) } == true) {
                player.setEquipment(type, air)
            }
        }
        val items = ArrayList<ItemStack>()
        inv.contents.forEach {
            if (checkDungeonItem(it)) {
                items.add(it)
            }
        }
        inv.removeItem(*items.toTypedArray())
    }
    
    /**
     * Returns true as soon as any lore line, once its colour codes are stripped, appears in the
     * configured dungeonItemList; null, air and stacks without lore return false.
     */
    private fun checkDungeonItem(stack: ItemStack?): Boolean{
        if(stack == null || !stack.isNotAir() || !stack.hasLore()) return false
        stack.itemMeta!!.lore!!.forEach {
            if(DungeonPlus.pluginManager.dungeonItemList.contains(removeColor(it))){
                return true
            }
        }
        return false
    }
    
    private fun removeColor(s: String): String {
        // Strips one or more section signs followed by a lowercase letter or a digit, so "§aKey"
        // becomes "Key"; an uppercase code such as "§A" is left unchanged.
        return s.replace(Regex("§+[a-z0-9]"), "")
    }
    
}
