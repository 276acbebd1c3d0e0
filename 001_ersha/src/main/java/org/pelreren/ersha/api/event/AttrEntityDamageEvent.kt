/*
 * Event holding attacker and target, whose mutable damage values are read from the attribute
 * handle when it is constructed.
 */
package org.pelreren.ersha.api.event

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.event.impl.EventImpl
import org.pelreren.ersha.attribute.AttributeHandle

class AttrEntityDamageEvent(
    handle: AttributeHandle,
    val attacker: LivingEntity,
    val target: LivingEntity
) : EventImpl<AttrEntityDamageEvent>() {
    /**
     * If option 1 is true, damage is scaled by intensity as a percentage, e.g. 20 × 50 / 100 = 10;
     * both branches clamp negatives to 0.
     */
    var attackDamage = if (AttributePlus.configurationManager.options[1] as Boolean) {
        handle.getDamage(attacker).times(handle.damageIntensity).div(100).coerceAtLeast(0.0)
    } else {
        handle.getDamage(attacker).coerceAtLeast(0.0)
    }
    var targetDamage = handle.getDamage(target)
}
