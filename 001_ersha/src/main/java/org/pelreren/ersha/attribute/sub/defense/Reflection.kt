/*
 * Implements damage reflection. A chance roll on the defender's reflection value decides whether a
 * share of the killer's damage, set by reflection_rate, is stored and passed to addDamage on the
 * defender.
 */
package org.pelreren.ersha.attribute.sub.defense

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class Reflection : SubAttribute(9, 5.0, AttributeName.REFLECTION.toDefaultName(), AttributeType.DEFENSE, "reflection") {

    override fun onLoad(): SubAttribute {
        message = arrayListOf("对方反弹了 {reflection} 点伤害给你.", "你反弹了 {reflection} 点伤害给对方!")
        return this
    }

    override fun runDefense(entity: LivingEntity, killer: LivingEntity): Boolean {
        // 杀手伤害 * 反伤率 / 100
        val reflect = (getDamage(killer).toDouble() * getRandomValue(entity, AttributeName.REFLECTION_RATE.toDefaultName()).toDouble()/100).coerceAtLeast(0.0)
        // 反伤几率
        val rate = getRandomValue(entity).toDouble()
        // 几率判定
        val hit = rate.chance()
        // The amount is computed before the roll and floored at 0, so 20 damage at rate 30 gives
        // 6. A failed roll discards it.
        if (hit) {
            // 记录并施加反伤
            storageValue("reflection" to reflect, true)
            entity.addDamage(reflect)
        }
        return hit
    }

    @AutoRegister
    class ReflectionRate : SubAttribute(-1, 3.0, AttributeName.REFLECTION_RATE.toDefaultName(), AttributeType.OTHER, "reflection_rate")
}
