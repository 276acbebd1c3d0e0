/*
 * Implements armor as a defense attribute that cuts damage by a percentage of the killer's damage.
 * A passing sunder_armor roll by the killer skips it entirely. The nested classes register the
 * sunder and see-through values read by name.
 */
package org.pelreren.ersha.attribute.sub.defense

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType
import kotlin.math.abs
import kotlin.math.sign

@AutoRegister
class Armor : SubAttribute(6, 1.0, AttributeName.ARMOR.toDefaultName(), AttributeType.DEFENSE, "armor") {

    override fun onLoad(): SubAttribute {
        skipFilter = true
        return this
    }

    override fun runDefense(entity: LivingEntity, killer: LivingEntity): Boolean {
        // 减甲率
        val sunder = getRandomValue(killer, AttributeName.SUNDER_ARMOR.toDefaultName()).toDouble()
        // 破甲成功则护甲无效
        if (sunder.chance()) return false
        // 增甲穿透
        val see = getRandomValue(killer, AttributeName.SEE_THROUGH.toDefaultName()).toDouble()
        // 护甲
        val armor = getRandomValue(entity).toDouble()
        // 减伤
        val reduce = (getDamage(killer).toDouble() * (armor - see)) / 100
        // Reduction is damage times (armor - see_through) / 100, so 40 damage, 30 armor and 10
        // see-through give 8. With 50 see-through it is -8: the stored value becomes 0, 8 is
        // stored as see_through, and takeDamage still receives -8.
        storageValue(placeholder to (if (reduce.sign == 1.0) reduce else 0.0))
        // 穿透超出护甲的部分
        storageValue("see_through" to (if (reduce.sign == 1.0) 0.0 else abs(reduce)))
        // 减伤
        takeDamage(killer, reduce)
        return true
    }

    @AutoRegister
    class SunderArmor : SubAttribute(-1, 1.0, AttributeName.SUNDER_ARMOR.toDefaultName(), AttributeType.OTHER, "sunder_armor")

    @AutoRegister
    class See_Through : SubAttribute(-1, 1.0, AttributeName.SEE_THROUGH.toDefaultName(), AttributeType.OTHER, "see_through")
}
