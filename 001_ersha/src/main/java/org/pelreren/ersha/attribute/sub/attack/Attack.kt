/*
 * Computes physical and true attack damage. Attack adds the attacker's own rolled value to a
 * second roll chosen by target type, which is the PvP value for players and the PvE value
 * otherwise. It scales the sum by the configured attack coefficient and passes it to addDamage.
 * PvPAttack and PvEAttack override nothing, and Attack reads their values by name. RealAttack
 * skips addDamage and lowers the target's health directly.
 */
package org.pelreren.ersha.attribute.sub.attack

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class Attack : SubAttribute(
    priority = 2,
    tick = 1.0,
    name = AttributeName.ATTACK.toDefaultName(),
    type = AttributeType.ATTACK,
    key = AttributeName.ATTACK.name.lowercase()
) {

    override fun onLoad(): SubAttribute {
        this.message = arrayListOf("对 {entityB} 造成 {attackerDamage} 点伤害,穿透伤害 {see_through}", "{entityA} 对你造成 {attackerDamage} 点伤害")
        this.hologramText = "物理伤害 {attackerDamage}"
        this.skipFilter = true
        return this
    }

    override fun runAttack(attacker: LivingEntity, entity: LivingEntity): Boolean {
        var damage = getRandomValue(attacker).toDouble()
        // A Player target adds the PvP roll, and any other living entity adds the PvE roll.
        damage += if (entity is Player) {
            getRandomValue(attacker, AttributeName.PVP_ATTACK.toDefaultName()).toDouble()
        } else {
            getRandomValue(attacker, AttributeName.PVE_ATTACK.toDefaultName()).toDouble()
        }
        // For example, a base of 10 plus a PvE roll of 5, with a coefficient of 1.2, adds 18
        // damage.
        damage *= AttributePlus.configurationManager.attackCoefficient
        addDamage(attacker, damage)
        // Returns true on every hit, even when the computed damage is zero.
        return true
    }

    @AutoRegister
    class PvPAttack : SubAttribute(
        priority = -1,
        tick = 1.0,
        name = AttributeName.PVP_ATTACK.toDefaultName(),
        type = AttributeType.OTHER,
        key = "pvp_attack"
    )

    @AutoRegister
    class PvEAttack : SubAttribute(
        priority = -1,
        tick = 1.0,
        name = AttributeName.PVE_ATTACK.toDefaultName(),
        type = AttributeType.OTHER,
        key = "pve_attack"
    )

    @AutoRegister
    class RealAttack : SubAttribute(
        priority = 7,
        tick = 5.0,
        name = AttributeName.REAL_ATTACK.toDefaultName(),
        type = AttributeType.ATTACK,
        key = "real_attack"
    ) {
        override fun runAttack(attacker: LivingEntity, entity: LivingEntity): Boolean {
            var realDamage = getRandomValue(attacker).toDouble()
            // The rolled value is stored before capping, so the placeholder can show more than was
            // removed.
            storageValue("attackerDamage" to realDamage)
            // With 8 health and a roll of 12, the stored value is 12 but only 8 is removed.
            // Capping keeps the new health from dropping below zero, which Bukkit rejects.
            if (realDamage > entity.health) realDamage = entity.health
            entity.health = entity.health - realDamage.coerceAtMost(entity.maxHealth)
            return true
        }
    }

}
