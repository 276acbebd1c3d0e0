/*
 * Ties player lifecycle and a few gameplay events to attribute data. Experience gains are scaled
 * by the EXP_ADDITION attribute, and clicks in a GuiStats inventory are cancelled. Join triggers a
 * recompute, while quit removes the attribute data, saves its variables and stores health. A
 * second join handler restores stored health after a delay, reading the database asynchronously
 * and writing back on the main thread.
 */
package org.pelreren.ersha.listener

import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.player.PlayerExpChangeEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.command.stats.GuiStats
import org.pelreren.ersha.manager.database.database
import org.pelreren.ersha.taboolib.common.platform.event.EventPriority
import org.pelreren.ersha.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.taboolib.common.platform.function.submit
import org.pelreren.ersha.taboolib.common.platform.function.submitAsync

object PlayerListener {

    @SubscribeEvent
    fun exp(evt: PlayerExpChangeEvent) {
        val player = evt.player
        val attributeData = AttributePlus.attributeManager.getAttributeData(player.uniqueId, player)
        // The attribute is a percentage bonus: an amount of 10 with a rolled value of 50 adds 5.0,
        // giving 15; the sum is truncated, so an amount of 3 with 50 gives 4.
        val exp = (evt.amount * attributeData.getRandomValue(AttributeName.EXP_ADDITION.toServerName()).toDouble()) / 100
        evt.amount = (evt.amount + exp).toInt()
    }

    @SubscribeEvent
    fun stats(evt: InventoryClickEvent) {
        val inv = evt.inventory
        // Any click in an inventory held by GuiStats is cancelled, so the stats view stays
        // read-only.
        if (inv.holder is GuiStats) {
            evt.isCancelled = true
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun quit(evt: PlayerQuitEvent) {
        val player = evt.player
        // remove returns the dropped data or null; on null the variable save is skipped, but
        // health is still saved.
        AttributePlus.attributeManager.remove(player.uniqueId)?.variable?.saveToDatabase()
        database.saveToHealth(player)
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, ignoreCancelled = true)
    fun join(evt: PlayerJoinEvent) {
        val player = evt.player
        AttributePlus.attributeManager.updateAttribute(player)
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun syncHealth(evt: PlayerJoinEvent) {
        val player = evt.player
        submitAsync(delay = 30) {
            val database = database
            val hp = database.getPlayerHealth(player)
            submit {
                // Max health is raised first because Bukkit rejects a health value above the
                // current maximum.
                if (hp > player.maxHealth) player.maxHealth = hp
                player.health = hp
            }
        }
    }
}
