/*
 * Implements dodging: the chance is the defender's dodge minus the attacker's hit, and a passing
 * roll cancels the attack. Hit only registers the value read by name.
 */
package org.pelreren.ersha.attribute.sub.defense

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class Dodge : SubAttribute(0, 3.0, AttributeName.DODGE.toDefaultName(), AttributeType.DEFENSE, "dodge") {
    init {
        // Set at construction, unlike the other attributes here, which set message in onLoad.
        message = arrayListOf("{entityB} 闪避了你的攻击", "你避开了 {entityA} 的攻击")
    }

    /**
     * A dodge of 30 against a hit of 10 leaves a rate of 20. setCancelled receives the roll
     * result, false included.
     */
    override fun runDefense(entity: LivingEntity, killer: LivingEntity): Boolean {
        // 闪避
        val dodge = getRandomValue(entity).toDouble()
        // 命中
        val hit = getRandomValue(killer, AttributeName.HIT.toDefaultName()).toDouble()
        // 闪避几率计算
        val rate = dodge - hit
        // 几率判定
        return rate.chance().also { setCancelled(it) }
    }

    @AutoRegister
    class Hit : SubAttribute(-1, 3.0, AttributeName.HIT.toDefaultName(), AttributeType.OTHER, "hit")

}
