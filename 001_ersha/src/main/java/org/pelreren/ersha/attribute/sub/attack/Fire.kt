/*
 * Adds a chance-based burning hit. When the attacker's fire value rolls true, the fire damage
 * value is evaluated through getFormulaValue. It is then stored under the placeholder and added as
 * damage, and the target is set on fire. FireDamage only supplies that damage value by name.
 */
package org.pelreren.ersha.attribute.sub.attack

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class Fire : SubAttribute(
    priority = 10,
    tick = 3.0,
    name = AttributeName.FIRE.toDefaultName(),
    type = AttributeType.ATTACK,
    key = "fire"
) {

    override fun onLoad(): SubAttribute {
        this.message = arrayListOf("&6&l燃烧! &f额外造成 {fire} 点燃烧伤害!", "&6&l燃烧! &f对方对你额外造成 {fire} 点燃烧伤害!")
        this.formulaText = "{entityA:燃烧伤害}"
        return this
    }

    override fun runAttack(attacker: LivingEntity, entity: LivingEntity): Boolean {
        val triggered = chance(getRandomValue(attacker).toDouble())

        if (triggered) {
            val damage = getFormulaValue { getRandomValue(attacker, AttributeName.FIRE_DAMAGE.toDefaultName()).toDouble() }
            storageValue(placeholder to damage, true)
            addDamage(attacker, damage)
            // 60 ticks is three seconds at 20 ticks per second. Assigning it replaces any longer
            // burn the target already has.
            entity.fireTicks = 60
        }

        // Returns false when the roll fails, and no damage or burning is applied in that case.
        return triggered
    }

    @AutoRegister
    class FireDamage : SubAttribute(
        priority = -1,
        tick = 3.0,
        name = AttributeName.FIRE_DAMAGE.toDefaultName(),
        type = AttributeType.OTHER,
        key = "fire_damage"
    )

}
