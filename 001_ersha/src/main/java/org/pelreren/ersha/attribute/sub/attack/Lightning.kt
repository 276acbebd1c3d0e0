/*
 * Adds a chance-based lightning hit. If the attacker's lightning value rolls true, the lightning
 * damage value is evaluated through getFormulaValue and stored under the placeholder. A lightning
 * effect is then shown at the target, and the damage is added. LightningDamage supplies that
 * damage value by name.
 */
package org.pelreren.ersha.attribute.sub.attack

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class Lightning : SubAttribute(
    priority = 3,
    tick = 10.0,
    name = AttributeName.LIGHTNING.toDefaultName(),
    type = AttributeType.ATTACK,
    key = "lightning"
) {
    override fun onLoad(): SubAttribute {
        this.message = arrayListOf("&1&l雷击! &f额外造成 {lightning} 点雷击伤害!", "&1&l雷击! &f对方对你额外造成 {lightning} 点雷击伤害!")
        this.formulaText = "{entityA:雷击伤害}"
        return this
    }

    override fun runAttack(attacker: LivingEntity, entity: LivingEntity): Boolean {
        val chanceValue = getRandomValue(attacker).toDouble()
        val triggered = chance(chanceValue)

        if (triggered) {
            val damage = getFormulaValue { getRandomValue(attacker, AttributeName.LIGHTNING_DAMAGE.toDefaultName()).toDouble() }
            storageValue(placeholder to damage, true)
            // strikeLightningEffect is visual only. It deals no damage and starts no fire, so only
            // addDamage hurts the target.
            entity.world.strikeLightningEffect(entity.location)
            addDamage(attacker, damage)
        }

        // Returns false when the roll fails, and no damage or effect happens in that case.
        return triggered
    }

    @AutoRegister
    class LightningDamage : SubAttribute(
        priority = -1,
        tick = 5.0,
        name = AttributeName.LIGHTNING_DAMAGE.toDefaultName(),
        type = AttributeType.OTHER,
        key = "lightning_damage"
    )

}
