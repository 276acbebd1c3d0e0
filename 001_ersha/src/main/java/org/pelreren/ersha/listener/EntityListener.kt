/*
 * Keeps entity attributes current by asking AttributePlus.attributeManager to recompute them
 * whenever a player's held or equipped items may have changed, or when a living entity spawns. It
 * also drops the stored data when a non-player dies. Held-item switches and inventory closes first
 * pass through isWait. That check uses a per-player counter kept in the shared wait and number
 * maps, and it can kick the player and skip the update.
 */
package org.pelreren.ersha.listener

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.entity.EntitySpawnEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerDropItemEvent
import org.bukkit.event.player.PlayerItemBreakEvent
import org.bukkit.event.player.PlayerItemHeldEvent
import org.bukkit.event.player.PlayerPickupItemEvent
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.taboolib.common.platform.event.EventPriority
import org.pelreren.ersha.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.taboolib.common.platform.function.submit
import org.pelreren.ersha.taboolib.common.platform.function.submitAsync
import org.pelreren.ersha.taboolib.platform.util.getEquipment
import org.pelreren.ersha.taboolib.platform.util.isAir
import org.pelreren.ersha.taboolib.platform.util.isNotAir
import org.pelreren.ersha.taboolib.type.BukkitEquipment

object EntityListener {
    /**
     * Per-player end time, in epoch milliseconds, of the current counting window; a missing entry
     * is read as -1, meaning no open window.
     */
    private val wait = ConcurrentHashMap<UUID, Long>()
    /**
     * Per-player count of follow-up events seen inside the current window; the event that opens a
     * window stores 0.
     */
    private val number = ConcurrentHashMap<UUID, Int>()

    // Counts events per player within a 150 ms window; kicks the player once the count exceeds max
    private fun isWait(entity: LivingEntity, type: String, max: Int): Boolean {
        val uuid = entity.uniqueId
        // Non-player entities are never counted and always pass.
        if (entity is Player) {
            val current = System.currentTimeMillis()
            val time = wait[uuid] ?: -1L
            if (time != -1L && current <= time) {
                val cNumber = (number[uuid] ?: 0) + 1
                // With max 50, the opening event stores 0 and each later event in the window adds
                // one, so the 51st follow-up makes the count 51 and triggers the kick; the window
                // end is left as is, so counting restarts from 0 until it expires.
                if (cNumber > max) {
                    entity.kickPlayer("Packets too many ($type > $max)")
                    number[uuid] = 0
                    return false
                } else {
                    number[uuid] = cNumber
                }
            } else {
                wait[uuid] = current + 150
                number[uuid] = 0
            }
        }
        return true
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun changedWorld(evt: PlayerChangedWorldEvent) {
        val player = evt.player
        // The recompute runs off the main thread after a delay of 20 rather than inside the event.
        submitAsync(delay = 20) {
            AttributePlus.attributeManager.updateAttribute(player)
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun drop(evt: PlayerDropItemEvent) {
        val player = evt.player
        // Recomputes only when the main hand reads as air during the event; other drops leave
        // attributes alone.
        if (getEquipment(player, BukkitEquipment.HAND).isAir()) {
            AttributePlus.attributeManager.updateAttribute(player)
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun pickup(evt: PlayerPickupItemEvent) {
        val player = evt.player
        if (getEquipment(player, BukkitEquipment.HAND).isAir()) {
            // An empty hand is checked again in a scheduled task after the pickup is applied, and
            // attributes are recomputed only if the picked item ended up in the hand.
            submit {
                if (getEquipment(player, BukkitEquipment.HAND).isNotAir()) {
                    AttributePlus.attributeManager.updateAttribute(player)
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun itemBreak(evt: PlayerItemBreakEvent) {
        val player = evt.player
        AttributePlus.attributeManager.updateAttribute(player)
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun changedItem(evt: PlayerItemHeldEvent) {
        val player = evt.player
        val previousSlot = player.inventory.getItem(evt.previousSlot)
        val newSlot = player.inventory.getItem(evt.newSlot)
        // Switching between two empty slots cannot change attributes, so it is neither counted nor
        // recomputed.
        if (previousSlot.isAir() && newSlot.isAir()) return
        if (isWait(player, "Fast Toggle", 50)) {
            AttributePlus.attributeManager.updateAttribute(player)
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun close(evt: InventoryCloseEvent) {
        // The closing human entity is cast so it can go through isWait, which rate-limits only
        // players; closes allow up to 100 follow-up events per window.
        val player = evt.player as LivingEntity
        if (isWait(player, "Fast Close", 100)) {
            AttributePlus.attributeManager.updateAttribute(player)
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun spawn(evt: EntitySpawnEvent) {
        val entity = evt.entity
        // If option 0 is true, every living entity gets attributes; otherwise only entities whose
        // name matches the list in option 1 get them.
        if (entity is LivingEntity && (AttributePlus.configurationManager.entityAttributeOptions[0] as Boolean || entity.filter())) {
            AttributePlus.attributeManager.updateAttribute(entity)
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun death(evt: EntityDeathEvent) {
        val entity = evt.entity
        // Players keep their data on death; PlayerListener removes it when they quit.
        if (entity !is Player) {
            AttributePlus.attributeManager.remove(entity.uniqueId)
        }
    }

    private fun LivingEntity.filter(): Boolean {
        val name = this.name
        // Case-sensitive substring match: an entry "Zombie" matches the name "Elite Zombie", and
        // an empty list matches nothing.
        return (AttributePlus.configurationManager.entityAttributeOptions[1] as List<*>).any { name.contains(it.toString()) }
    }
}
