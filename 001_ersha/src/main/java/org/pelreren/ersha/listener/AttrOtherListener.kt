/*
 * Decides what happens when a shield blocks: the entity's BREAK_SHIELD value is a percent chance
 * that forces the event to stay uncancelled. If that roll fails, its SHIELD_BLOCK value is set as
 * the block offset instead.
 */
package org.pelreren.ersha.listener

import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.api.event.AttrShieldBlockEvent
import org.pelreren.ersha.taboolib.common.platform.event.SubscribeEvent

object AttrOtherListener {
    
    @SubscribeEvent
    fun shield(evt: AttrShieldBlockEvent) {
        val player = evt.entity
        val playerData = AttributePlus.attributeManager.getAttributeData(player.uniqueId, player)
        val breakChance = playerData.getRandomValue(AttributeName.BREAK_SHIELD.toServerName()).toDouble()
        if (chance(breakChance)) {
            evt.isCancelled = false
        } else {
            val offsetRate = playerData.getRandomValue(AttributeName.SHIELD_BLOCK.toServerName()).toDouble()
            evt.setOffset(offsetRate)
        }
    }
    
    private fun chance(value: Double): Boolean {
        // Rolls uniformly in [0, 100): a value of 25 passes about a quarter of the time, and any
        // value of 100 or more always passes.
        return (AttributePlus.random.nextDouble() * 100) <= value
    }
    
}
