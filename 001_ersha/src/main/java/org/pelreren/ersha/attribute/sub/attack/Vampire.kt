/*
 * Implements lifesteal as an attack attribute. A chance roll uses the attacker's vampire value
 * minus the target's vampire_resist, and the target then gets a vampire_dodge roll. If both go the
 * attacker's way, the attacker heals by a share of its damage. The three nested classes only
 * register the rate, resist and dodge values that runAttack reads by name.
 */
package org.pelreren.ersha.attribute.sub.attack

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class Vampire : SubAttribute(4, 5.0, AttributeName.VAMPIRE.toDefaultName(), AttributeType.ATTACK, "vampire") {
    override fun onLoad(): SubAttribute {
        // The first line is written from the attacker's side and the second from the victim's.
        // {vampire} is filled from the value stored under placeholder.
        message = arrayListOf("&c吸血!&f 吸取并对 {entityB} 的 {vampire} 点生命力伤害!", "&c吸血!&f 你被 {entityA} 吸取并造成 {vampire} 点生命力伤害!")
        return this
    }

    override fun runAttack(attacker: LivingEntity, entity: LivingEntity): Boolean {
        // 吸血几率
        val rate = getRandomValue(attacker).toDouble() - getRandomValue(entity, AttributeName.VAMPIRE_RESIST.toDefaultName()).toDouble()
        // 几率判定
        val hit = rate.chance()
        // Heal is damage times vampire_rate / 100, so 20 damage at rate 25 gives 5. That amount is
        // added as damage and also healed, capped at max health: 18 + 5 with a max of 20 gives 20.
        if (hit) {
            // 被闪避时不吸血
            val dodge = getRandomValue(entity, AttributeName.VAMPIRE_DODGE.toDefaultName()).toDouble()
            // The dodge is rolled only after the hit roll passes. A successful dodge returns
            // false, so nothing is healed, added or stored.
            if (dodge.chance()) return false
            // 治疗
            val heall = getDamage(attacker).toDouble() * getRandomValue(attacker, AttributeName.VAMPIRE_RATE.toDefaultName()).toDouble() / 100
            // 加伤害
            attacker.addDamage(heall)
            // 加血
            attacker.health = (attacker.health + heall).coerceAtMost(attacker.maxHealth)
            // 变量
            storageValue(placeholder to heall, true)
        }
        return hit
    }

    @AutoRegister
    class VampireRate : SubAttribute(-1, 3.0, AttributeName.VAMPIRE_RATE.toDefaultName(), AttributeType.OTHER, "vampire_rate")

    @AutoRegister
    class VampireResist : SubAttribute(-1, 5.0, AttributeName.VAMPIRE_RESIST.toDefaultName(), AttributeType.OTHER, "vampire_resist")

    @AutoRegister
    class VampireDodge : SubAttribute(-1, 5.0, AttributeName.VAMPIRE_DODGE.toDefaultName(), AttributeType.OTHER, "vampire_dodge")
}
