/*
 * Gives attribute handlers a small set of LivingEntity extensions, bound to one SubAttribute and
 * one AttributeHandle, for reading attribute values, changing the handle's damage figure and
 * applying temporary attribute changes. Reads look up handle.attributeData by the entity's
 * uniqueId and add the handle's temporary value on top. Writes go straight to the handle's update
 * methods. The companion's handler makes a fresh builder for each call and runs the lambda with it
 * as receiver. getFormulaValue either evaluates the attribute's custom formula after filling in
 * its placeholders or runs the supplied default.
 */
package org.pelreren.ersha.attribute

import org.bukkit.Bukkit
import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.manager.data.Data
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.tool.CalculatorHandler
import kotlin.math.absoluteValue
import kotlin.math.sign

class AttributeHandleBuilder(val attribute: SubAttribute, val handle: AttributeHandle) {

    val isProjectileDamage get() = handle.isProjectile
    val isSkillDamage get() = handle.isSkillDamage
    val damageIntensity get() = handle.damageIntensity

    /**
     * Throws when the entity has no data entry; getRandomValue catches this NullPointerException,
     * logs it and returns 0.0.
     */
    fun LivingEntity.getData(): AttributeData = handle.attributeData[uniqueId] ?: throw NullPointerException("Entity attribute data is null.")

    fun LivingEntity.getAttributeValue(defaultAttributeName: String): Array<Number> {
        var attributeValue = getData().getAttributeValue(defaultAttributeName.toServerName())

        if (handle.containsTempAttributeKey(this, defaultAttributeName)) {
            // The temporary value is added to each element, so [5, 10] with a temporary value of 2
            // becomes [7.0, 12.0].
            attributeValue = handle.getTempAttributeValue(this, defaultAttributeName).let { atr -> attributeValue.map<Number, Number> { it.toDouble() + atr.toDouble() } .toTypedArray() }
        }
        return attributeValue
    }

    fun LivingEntity.getRandomValue(defaultAttributeName: String): Number {
        return try {
            val attributeData = getData()
            val placeholder = defaultAttributeName.toPlaceholder()
            val serverName = defaultAttributeName.toServerName()
            val tempAttributeValue = handle.getTempAttributeValue(this, defaultAttributeName)
            val playerAttributeValue = attributeData.getRandomValue(serverName).toDouble() + tempAttributeValue.toDouble()
            val sub = AttributePlus.attributeManager.attributeNameList[serverName]
            // A sub attributeValue of -1.0 means no cap; otherwise a roll of 62 against a cap of
            // 50 is stored as 50. The capped value is stored under the placeholder, and whatever
            // updateTempValue returns becomes the result.
            handle.updateTempValue(
                false,
                placeholder,
                (if (sub != null && sub.attributeValue != -1.0 && playerAttributeValue > sub.attributeValue) sub.attributeValue else playerAttributeValue)
            )
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Bukkit.getConsoleSender().sendMessage("§f[§6AttributePlus§f] §f调用 getRandomValue 方法时 §6$defaultAttributeName §f属性不存在")
            0.0
        }
    }

    val LivingEntity.randomValue get(): Number {
        val randomValue = getRandomValue(attribute.attributeName)
        // This applies the same cap again, but against this builder's own attribute, so the lower
        // of the two limits wins.
        return if (attribute.attributeValue != -1.0 && randomValue.toDouble() > attribute.attributeValue) attribute.attributeValue else randomValue
    }

    val LivingEntity.attributeValue get(): Array<Number> = getAttributeValue(attribute.attributeName)

    fun LivingEntity.getDamage(): Number = handle.getDamage(this)

    fun LivingEntity.setDamage(value: Double) = handle.setDamage(this, value)

    fun LivingEntity.addDamage(value: Double) = handle.updateDamage(this, value)

    fun LivingEntity.takeDamage(value: Double) {
        // Both branches pass -value to updateDamage: -3 adds 3, and 4 subtracts 4.
        if (value.sign == -1.0) {
            addDamage(value.absoluteValue)
        } else {
            handle.updateDamage(this, -value)
        }
    }

    fun LivingEntity.addAttribute(defaultAttributeName: String, value: Double) = handle.updateTempAttributeValue(this, defaultAttributeName, value)

    fun LivingEntity.takeAttribute(defaultAttributeName: String, value: Double) {
        // Like takeDamage, this amounts to updating by -value, so -2 adds 2.
        if (value.sign == -1.0) {
            addAttribute(defaultAttributeName, value.absoluteValue)
        } else {
            handle.updateTempAttributeValue(this, defaultAttributeName, -value)
        }
    }

    fun LivingEntity.setAttribute(defaultAttributeName: String, value: Double) = handle.updateTempAttributeValue(this, defaultAttributeName, value, setState = true)

    fun LivingEntity.cancelAttribute(defaultAttributeName: String) {
        // Writes -1 with setState = true, the same write path that setAttribute uses.
        handle.updateTempAttributeValue(this, defaultAttributeName, -1, setState = true)
    }

    fun Pair<String, Double>.storageValue(init: Boolean) {
        // Every storageValue overload ends here; init is false unless it is passed explicitly.
        handle.updateTempValue(init, first, second)
    }

    fun Pair<String, Double>.storageValue() = storageValue(false)

    fun Data<String, Double>.storageValue(init: Boolean) = (key to value).storageValue(init)

    fun Data<String, Double>.storageValue() = storageValue(false)

    fun storageValue(placeholder: String, value: Double) = storageValue(placeholder, value, false)

    fun storageValue(placeholder: String, value: Double, init: Boolean) = (placeholder to value).storageValue(init)

    fun Boolean.setCancelled() {
        // The receiver becomes the handle's cancel flag, so true.setCancelled() marks the event
        // cancelled.
        handle.isCancelled = this
    }

    fun getFormulaValue(defaultFormula: () -> Double): Double {
        // The custom formula is used only when the global flag is on, MinecraftVersion.major is in
        // 0..11 and the formula text is non-empty.
        return if (AttributePlus.attributeCustomFormula && (0..11).contains(MinecraftVersion.major) && attribute.formulaText.isNotEmpty()) {
            var newFormula = attribute.formulaText
            // Replace every {placeholder} in the custom formula with its current value
            for (string in attribute.formulaText.split("{")) {
                // For "{a}+{b}", splitting on "{" gives "", "a}+" and "b}", which yields the
                // searches "", "a" and "b". The empty search only tries to replace "{}".
                val search = string.split("}")[0]
                newFormula = newFormula.replace("{$search}", (when (search) {
                    "attackerAttack" -> handle.attackerOrKiller.getDamage().toDouble()
                    "entityAttack" -> handle.entity.getDamage().toDouble()
                    "value" -> handle.attackerOrKiller.randomValue.toDouble()
                    else -> {
                        // "entityA:crit" reads crit from the attacker and "entityB:crit" from the
                        // entity, with negatives clamped to 0.0. Any other prefix becomes 0.0.
                        val text = search.split(":")
                        when (text[0]) {
                            "entityA" -> handle.attackerOrKiller.getRandomValue(text[1].toServerName()).toDouble().coerceAtLeast(0.0)
                            "entityB" -> handle.entity.getRandomValue(text[1].toServerName()).toDouble().coerceAtLeast(0.0)
                            else -> 0.0
                        }
                    }
                }).toString())
            }
            // Only the fully substituted text reaches the calculator, so any placeholder left
            // unmatched stays in the expression as written.
            CalculatorHandler.eval(newFormula).toDouble()
        } else {
            defaultFormula()
        }
    }

    companion object {
        fun SubAttribute.handler(handle: AttributeHandle, func: AttributeHandleBuilder.() -> Boolean): Boolean {
            return AttributeHandleBuilder(this, handle).func()
        }
    }
}
