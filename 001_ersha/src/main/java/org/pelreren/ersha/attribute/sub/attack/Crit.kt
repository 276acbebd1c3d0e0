/*
 * Resolves critical hits in two checks. A crit rolls on the attacker's crit value minus the
 * target's crit resist. The target's crit dodge can then cancel it. On a crit, the bonus is
 * getDamage(attacker) times crit rate minus crit damage resist, divided by 100 and floored at
 * zero. The bonus is stored under this attribute's placeholder and added through addDamage. The
 * nested classes only supply these four supporting values by name. onLoad sets a formula text next
 * to the lambda that getFormulaValue receives.
 */
package org.pelreren.ersha.attribute.sub.attack

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class Crit : SubAttribute(
    priority = 8,
    tick = 10.0,
    name = AttributeName.CRIT.toDefaultName(),
    type = AttributeType.ATTACK,
    key = "crit"
) {
    override fun onLoad(): SubAttribute {
        setMessages(arrayListOf(
            "&c暴击!&f 对 {entityB} 额外造成 {crit} 点暴击伤害,最终伤害 {attackerDamage}",
            "&c暴击!&f {entityA} 对你额外造成 {crit} 点暴击伤害,最终伤害 {attackerDamage}"
        ), true)
        this.formulaText = "{attackerAttack}*({entityA:暴伤倍率}-{entityB:暴伤抵抗})/100"
        return this
    }

    override fun runAttack(attacker: LivingEntity, entity: LivingEntity): Boolean {
        val isCrit = chance(getRandomValue(attacker).toDouble() - getRandomValue(entity, AttributeName.CRIT_RESIST.toDefaultName()).toDouble())

        if (isCrit) {
            val dodge = getRandomValue(entity, AttributeName.CRIT_DODGE.toDefaultName()).toDouble()
            // A dodged crit returns false, so the caller sees no crit and no bonus damage is
            // added.
            if (chance(dodge)) return false
            val damage = getFormulaValue {
                val rate = getRandomValue(attacker, AttributeName.CRIT_RATE.toDefaultName()).toDouble() -
                        getRandomValue(entity, AttributeName.CRIT_DAMAGE_RESIST.toDefaultName()).toDouble()
                // For example, a base of 100 with crit rate 150 and crit damage resist 30 gives
                // 100 * 120 / 100 = 120 extra damage.
                getDamage(attacker).toDouble() * rate / 100
            }.coerceAtLeast(0.0)
            storageValue(placeholder to damage, true)
            addDamage(attacker, damage)
        }

        // Returns whether the crit roll passed, which is false both on a failed roll and on a
        // dodge.
        return isCrit
    }

    @AutoRegister
    class CritDamageResist : SubAttribute(
        priority = -1,
        tick = 1.0,
        name = AttributeName.CRIT_DAMAGE_RESIST.toDefaultName(),
        type = AttributeType.OTHER,
        key = "crit_damage_resist"
    )

    @AutoRegister
    class CritRate : SubAttribute(
        priority = -1,
        tick = 5.0,
        name = AttributeName.CRIT_RATE.toDefaultName(),
        type = AttributeType.OTHER,
        key = "crit_rate"
    )

    @AutoRegister
    class CritResist : SubAttribute(
        priority = -1,
        tick = 10.0,
        name = AttributeName.CRIT_RESIST.toDefaultName(),
        type = AttributeType.OTHER,
        key = "crit_resist"
    )

    @AutoRegister
    class CritDodge : SubAttribute(
        priority = -1,
        tick = 10.0,
        name = AttributeName.CRIT_DODGE.toDefaultName(),
        type = AttributeType.OTHER,
        key = "crit_dodge"
    )

}
