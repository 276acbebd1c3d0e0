/*
 * Contract for a single attribute: its priority, combat power, name, type, placeholder and value,
 * plus hooks run on attack, on defense or on one entity, each with and without an AttributeHandle.
 * Implementers also provide load and register steps and extension helpers that read and write
 * entity attribute data, store placeholder values, set messages and set cancel, async and filter
 * flags. Only the three name conversions at the end have default bodies, and these read the maps
 * held by AttributePlus.attributeManager.
 */
package org.pelreren.ersha.attribute

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.attribute.enums.AttributeType
import org.pelreren.ersha.manager.data.Data

interface AttributeComponent {

    var priority: Int
    var combatPower: Double
    val attributeName: String
    val attributeType: AttributeType
    val placeholder: String
    val damageIntensity: Double
    var attributeValue: Double

    /**
     * The hook runs with the attacker first and the target second; the defense hooks take the
     * defender first and then the killer.
     */
    fun runAttack(attacker: LivingEntity, entity: LivingEntity): Boolean

    fun runAttack(attacker: LivingEntity, entity: LivingEntity, handle: AttributeHandle): Boolean

    fun runDefense(entity: LivingEntity, killer: LivingEntity): Boolean

    fun runDefense(entity: LivingEntity, killer: LivingEntity, handle: AttributeHandle): Boolean

    fun run(entity: LivingEntity): Boolean

    fun run(entity: LivingEntity, handle: AttributeHandle): Boolean

    /**
     * 属性加载
     * @return 返回一个子属性
     */
    fun onLoad(): SubAttribute

    /**
     * 属性注册
     */
    fun registerAttribute()

    fun isProjectileDamage(): Boolean

    fun isSkillDamage(): Boolean

    // *****************************数据获取操作*********************************** //
    fun LivingEntity.getData(): AttributeData
    fun LivingEntity.getAttributeValue(defaultAttributeName: String): Array<Number>
    fun LivingEntity.getAttributeValue(): Array<Number>
    fun LivingEntity.getRandomValue(defaultAttributeName: String): Number
    fun LivingEntity.getRandomValue(): Number
    fun LivingEntity.getDamage(): Number
    fun LivingEntity.setDamage(value: Double)
    fun LivingEntity.addDamage(value: Double)
    fun LivingEntity.takeDamage(value: Double)
    fun LivingEntity.addAttribute(defaultAttributeName: String, value: Double)
    fun LivingEntity.takeAttribute(defaultAttributeName: String, value: Double)
    fun LivingEntity.setAttribute(defaultAttributeName: String, value: Double)
    fun LivingEntity.cancelAttribute(defaultAttributeName: String)
    /**
     * These overloads accept a pair, a Data instance or a placeholder with a value, and each also
     * has a form without the init flag.
     */
    fun storageValue(pair: Pair<String, Double>, init: Boolean)
    fun storageValue(pair: Pair<String, Double>)
    fun Data<String, Double>.storageValue(init: Boolean)
    fun Data<String, Double>.storageValue()
    fun storageValue(placeholder: String, value: Double, init: Boolean)
    fun storageValue(placeholder: String, value: Double)
    fun List<String>.setMessages(replaceAttack: Boolean)
    fun List<String>.setMessages()
    fun Boolean.setCancelled()
    fun Boolean.setSkipFilter()
    fun Double.chance(): Boolean
    fun String.setFormula()
    fun String.setHologram()
    fun getFormulaValue(async: (() -> Double)): Double
    fun Boolean.setAsync()
    fun Boolean.setSyncUpdateState()
    // *****************************数据获取操作*********************************** //

    /**
     * 获取属性自定义战斗力的值
     * @param value 属性数值
     */
    fun getCombatPower(value: Array<Number>): Double

    /**
     * The second element of the attributeData entry is returned as text. A name missing from it is
     * mapped through serverKey and tried again. If serverKey has no entry either, the
     * NullPointerException escapes.
     */
    fun String.toPlaceholder(): String {
        return try {
            AttributePlus.attributeManager.attributeData[this]!![1].toString()
        } catch (e: NullPointerException) {
            AttributePlus.attributeManager.serverKey[this]!!.toPlaceholder()
        }
    }

    /**
     * Because of the elvis operator, a name with no defaultKey entry comes back unchanged.
     */
    fun String.toServerName(): String {
        return try {
            AttributePlus.attributeManager.defaultKey[this] ?: this
        } catch (e: NullPointerException) {
            this
        }
    }

    /**
     * A missing serverKey entry fails the !! and the catch returns the input unchanged, so unknown
     * names pass through.
     */
    fun String.toDefaultName(): String {
        return try {
            AttributePlus.attributeManager.serverKey[this]!!
        } catch (e: NullPointerException) {
            this
        }
    }

}
