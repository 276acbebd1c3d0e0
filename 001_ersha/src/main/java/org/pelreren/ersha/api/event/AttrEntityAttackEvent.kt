/*
 * Carries an attack's mutable attribute handle, which listeners may replace, along with the
 * attacker or killer and the target.
 */
package org.pelreren.ersha.api.event

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.event.impl.EventImpl
import org.pelreren.ersha.attribute.AttributeHandle

class AttrEntityAttackEvent(
    var attributeHandle: AttributeHandle,
    val attackerOrKiller: LivingEntity,
    val entity: LivingEntity
) : EventImpl<AttrEntityAttackEvent>() {}
