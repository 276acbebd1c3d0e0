/*
 * A shield block whose damage can be partly offset by a percentage rate.
 */
package org.pelreren.ersha.api.event

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.event.impl.EventImpl

class AttrShieldBlockEvent(val entity: LivingEntity, var damage: Double) : EventImpl<AttrShieldBlockEvent>() {
    var offsetRate: Double = 0.0

    /**
     * For example, damage 20 at rate 30 gives 6; rate 150 is capped at 20.
     */
    val offsetDamage: Double
        get() = (damage * offsetRate / 100).coerceAtMost(damage)

    fun setOffset(value: Double) {
        offsetRate = value
    }

    override fun setCancelled(value: Boolean) {
        // Un-cancelling clears the rate, so offsetDamage becomes 0.
        if (!value) offsetRate = 0.0
        super.setCancelled(value)
    }
}
