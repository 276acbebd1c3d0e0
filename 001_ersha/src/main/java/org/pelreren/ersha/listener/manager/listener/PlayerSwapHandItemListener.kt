/*
 * Asks the shared AttributeManager to update a player's attributes each time that player swaps
 * main-hand and off-hand items.
 */
package org.pelreren.ersha.listener.manager.listener

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerSwapHandItemsEvent
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.manager.AttributeManager

class PlayerSwapHandItemListener : Listener {
    @EventHandler
    fun hand(evt: PlayerSwapHandItemsEvent) {
        val player = evt.player
        val attributeManager: AttributeManager = AttributePlus.attributeManager
        attributeManager.updateAttribute(player)
    }
}
