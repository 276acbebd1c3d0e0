/*
 * Wraps a Bukkit bow shot, seeding force, speed and spread from configuration. autoHandle then
 * adjusts them from the shooter's attributes and may set arrow piercing. It only updates these
 * fields, which callers read afterwards. Cancellation is mirrored to the Bukkit event.
 */
package org.pelreren.ersha.api.event

import org.bukkit.entity.AbstractArrow
import org.bukkit.entity.Arrow
import org.bukkit.event.entity.EntityShootBowEvent
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.api.event.impl.EventImpl
import org.pelreren.ersha.manager.data.ConfigurationManager
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.tool.Tools

class AttrShootBowEvent(private val evt: EntityShootBowEvent) : EventImpl<AttrShootBowEvent>() {

    private val options: ConfigurationManager = AttributePlus.configurationManager
    val arrow: Arrow = evt.projectile as Arrow
    /**
     * The draw force is used only when forceSetting is on; otherwise it is fixed at 1.
     */
    var force: Float = if (options.forceSetting) evt.force else 1f
    var speed: Float = options.speedSetting.toFloat()
    var spread: Float = options.spreadSetting.toFloat()

    override fun setCancelled(value: Boolean) {
        super.setCancelled(value)
        // Keeps the wrapped Bukkit event's cancel state in step with this one.
        evt.isCancelled = value
    }

    fun autoHandle() {
        val attributeManager = AttributePlus.attributeManager
        val attackerData = attributeManager.getAttributeData(evt.entity.uniqueId, evt.entity)
        // Attribute rolls are percentage points, so a SHOOT_SPEED roll of 20 on a base of 1.0
        // gives 1.2.
        speed += attackerData.getRandomValue(AttributeName.SHOOT_SPEED.toServerName()).toFloat() / 100
        spread += attackerData.getRandomValue(AttributeName.SHOOT_SPREAD.toServerName()).toFloat() / 100
        // Scales the values by draw force, so 1.2 at force 0.5 becomes 0.6.
        if (options.forceSetting) {
            speed = speed * force / 1
            spread = spread * force / 1
        }
        // Piercing is only attempted on major version 6 and up, with throughSetting enabled,
        // rolling SHOOT_THROUGH as the chance.
        if (MinecraftVersion.major >= 6 && options.throughSetting) {
            val through = attackerData.getRandomValue(AttributeName.SHOOT_THROUGH.toServerName()).toDouble()
            if (Tools.chance(through)) (arrow as AbstractArrow).pierceLevel = options.throughAmount
        }
    }
}
