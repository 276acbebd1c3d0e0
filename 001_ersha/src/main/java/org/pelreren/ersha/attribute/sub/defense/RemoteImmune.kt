/*
 * Implements immunity to projectile damage. For projectile hits only, a chance roll on the
 * defender's value cancels the event. Any other damage returns false without a roll.
 */
package org.pelreren.ersha.attribute.sub.defense

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class RemoteImmune : SubAttribute(1, 5.0, AttributeName.REMOTE_IMMUNE.toDefaultName(), AttributeType.DEFENSE, "remote_immune") {

    override fun onLoad(): SubAttribute {
        message = arrayListOf("对方免疫了你此次远程伤害!", "你免疫了对方此处远程伤害!")
        return this
    }

    /**
     * A failed roll returns false, and setCancelled is not called.
     */
    override fun runDefense(entity: LivingEntity, killer: LivingEntity): Boolean {
        if (isProjectileDamage()) {
            // 减免率
            val rate = getRandomValue(entity).toDouble()
            // 几率判定
            return rate.chance().also { if (it) setCancelled(true) }
        }
        return false
    }

}
