/*
 * Sets a player's walk speed from the moving attribute on every run. defaultSpeed is read from
 * config once when the instance is built, and onLoad sets the formula and flags that run relies
 * on.
 */
package org.pelreren.ersha.attribute.sub.other

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.enums.AttributeType
import org.pelreren.ersha.taboolib.common.platform.function.submit
import org.pelreren.ersha.tool.Tools

@AutoRegister
class Moving : SubAttribute(
    priority = 101,
    maxValue = 5.0,
    name = AttributeName.MOVING.toDefaultName(),
    type = AttributeType.UPDATE,
    key = "moving"
) {

    val defaultSpeed = Tools.Tool.getData(AttributePlus.instance.attribute, "attribute.options.defaultMoving") { 0.25 }

    override fun onLoad(): SubAttribute {
        formulaText = "{value}/500"
        syncUpdate = true
        skipFilter = true
        asynchronous = false

        return this
    }

    override fun run(entity: LivingEntity): Boolean {
        if (entity is Player) {
            // The fallback lambda computes the same division as formulaText: a rolled value of 25
            // gives 0.05.
            val speed = getFormulaValue { getRandomValue(entity).toDouble() / 500 }
            // The current speed is not checked first; a base of 0.25 plus 0.05 gives 0.3, and sums
            // above 1.0 are capped.
            submit { entity.walkSpeed = (defaultSpeed + speed).coerceAtMost(1.0).toFloat() }
        }
        return true
    }

}
