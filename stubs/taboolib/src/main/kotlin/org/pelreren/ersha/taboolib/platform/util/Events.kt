// Stand-in for TabooLib's Bukkit event helpers: who attacked in a damage event.
package org.pelreren.ersha.taboolib.platform.util

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Projectile
import org.bukkit.event.entity.EntityDamageByEntityEvent

/** The living entity behind the damage: the damager itself, or the shooter of a projectile. */
val EntityDamageByEntityEvent.attacker: LivingEntity?
    get() = when (val damager = damager) {
        is LivingEntity -> damager
        is Projectile -> damager.shooter as? LivingEntity
        else -> null
    }
