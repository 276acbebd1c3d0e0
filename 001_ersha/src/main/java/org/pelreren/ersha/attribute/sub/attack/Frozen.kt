/*
 * Applies a timed movement slowdown. When the attacker's frozen value rolls true, the slowdown is
 * derived from frozen intensity and the target's movement value. It is added to the target as an
 * API attribute source keyed "frozen(system)", and the movement attribute is re-run immediately. A
 * task scheduled after the configured time removes that same key and refreshes the target's
 * attributes. Both places must use the same key. FrozenIntensity supplies the intensity value.
 */
package org.pelreren.ersha.attribute.sub.attack

import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.AttributeHandle
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.attribute.enums.AttributeType
import org.pelreren.ersha.taboolib.common.platform.function.submit
import org.pelreren.ersha.tool.Tools

@AutoRegister
class Frozen : SubAttribute(
    priority = 11,
    tick = 5.0,
    name = AttributeName.FROZEN.toDefaultName(),
    type = AttributeType.ATTACK,
    key = "frozen"
) {
    /**
     * Read once when the attribute is constructed, with a default of 3. It is treated as seconds
     * because it is multiplied by 1000 when the task is scheduled.
     */
    private val time = (Tools.Tool.getData(AttributePlus.instance.attribute, "attribute.options.frozenTime") { 3 } as Number).toInt()

    override fun onLoad(): SubAttribute {
        this.formulaText = "({entityB:移速加成}+50)*{entityA:冰冻强度}/100"
        this.message = arrayListOf("你降低了对方 {frozen} 点移动速度,持续 3 秒!", "对方降低了你 {frozen} 点移动速度,持续 3 秒!")
        return this
    }

    override fun runAttack(attacker: LivingEntity, entity: LivingEntity, handle: AttributeHandle): Boolean {
        val triggered = chance(getRandomValue(attacker).toDouble())

        if (triggered) {
            // For example, an intensity of 40 and a movement entry of 30 give 40 * (30 + 50) / 100
            // = 32. The +1 sits outside getFormulaValue and makes it 33, so even zero intensity
            // slows by 1.
            val speed = getFormulaValue { getRandomValue(attacker, AttributeName.FROZEN_INTENSITY.toDefaultName()).toDouble() * ((getAttributeValue(entity, AttributeName.MOVING.toDefaultName())[1].toDouble()) + 50) / 100 } + 1
            storageValue(placeholder to speed, true)
            // Both entries of the source are negated and added, which subtracts the slowdown from
            // movement.
            getData(entity).operationApiAttribute("frozen(system)", AttributeSource(AttributeName.MOVING.toDefaultName() to arrayOf<Number>(-speed, -speed)), AttributeSource.OperationType.ADD)
            // Re-running movement makes the slowdown apply now. The safe call skips this when no
            // attribute is returned.
            AttributeAPI.getCanTriggerAttribute(AttributeName.MOVING.toServerName(), handle)?.run(entity)
            // Remove the slowdown once the effect expires
            AttributeAPI.runEntityTask(1000L * time, "冰冻效果", entity) {
                val data = getData(entity)
                data.takeApiAttribute("frozen(system)")
                // The attribute refresh runs 10 ticks after the key is taken off.
                submit(delay = 10L) {
                    data.updateAttribute()
                }
            }
        }

        return triggered
    }

    @AutoRegister
    class FrozenIntensity : SubAttribute(
        priority = -1,
        tick = 1.5,
        name = AttributeName.FROZEN_INTENSITY.toDefaultName(),
        type = AttributeType.OTHER,
        key = "frozen_intensity"
    )

}
