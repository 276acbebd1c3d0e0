/*
 * Implements flat defense as the defender's base value plus a PvP or PvE bonus. The bonus is
 * chosen by whether the killer is a Player. The sum is scaled by the configured
 * defenseCoefficient, stored and passed to takeDamage.
 */
package org.pelreren.ersha.attribute.sub.defense

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType

@AutoRegister
class Defense : SubAttribute(5, 1.0, AttributeName.DEFENSE.toDefaultName(), AttributeType.DEFENSE, "defense") {
    override fun onLoad(): SubAttribute {
        // The first entry is a fixed string. The second reports the stored defense and
        // {attackerDamage}.
        message = arrayListOf("X", "你抵消了来自 {entityA} 的 {defense} 点伤害,最终于伤害 {attackerDamage}")
        skipFilter = true
        return this
    }

    override fun runDefense(entity: LivingEntity, killer: LivingEntity): Boolean {
        // 防御
        var defense = 0.0
        // 基础防御
        defense = getRandomValue(entity).toDouble()
        // PvP/PvE 额外防御
        defense += when (killer) {
            is Player -> getRandomValue(entity, AttributeName.PVP_DEFENSE.toDefaultName()).toDouble()
            else -> getRandomValue(entity, AttributeName.PVE_DEFENSE.toDefaultName()).toDouble()
        }
        // 减免 * 倍率
        defense *= AttributePlus.configurationManager.defenseCoefficient
        storageValue("defense" to defense, true)
        // takeDamage runs even when defense is zero or negative, and only the return value depends
        // on it being positive. For example, 10 base plus 5 PvP at a coefficient of 0.5 gives 7.5
        // and returns true.
        val expect = defense > 0.0
        takeDamage(killer, defense)
        return expect
    }

    @AutoRegister
    class PvPDefense : SubAttribute(-1, 1.0, AttributeName.PVP_DEFENSE.toDefaultName(), AttributeType.OTHER, "pvp_defense")

    @AutoRegister
    class PvEDefense : SubAttribute(-1, 1.0, AttributeName.PVE_DEFENSE.toDefaultName(), AttributeType.OTHER, "pve_defense")
}
