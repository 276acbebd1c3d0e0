/*
 * Keeps a player's maximum health equal to a configured base plus the health attribute. The
 * companion reads its config values lazily on first access, onLoad sets the update flags, and run
 * computes the target and hands the change to a scheduled task.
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
class Health : SubAttribute(
    priority = 100,
    maxValue = 5.0,
    name = AttributeName.HEALTH.toDefaultName(),
    type = AttributeType.UPDATE,
    key = "health"
) {

    companion object {
        val defaultHealth by lazy { Tools.Tool.getData(AttributePlus.instance.attribute, "attribute.options.defaultHealth") { 100.0 } }
        val healthScale by lazy { Tools.Tool.getData(AttributePlus.instance.attribute, "attribute.options.healthScale") { true } }
    }

    override fun onLoad(): SubAttribute {
        syncUpdate = true
        skipFilter = true
        return this
    }

    override fun run(entity: LivingEntity): Boolean {
        if (entity is Player) {
            val value = getAttributeValue(entity)[1].toDouble()
            // Index 1 of the attribute array is used; with value 20 and defaultHealth 100 the
            // target is 120.
            val maxHealth = value + defaultHealth

            if (entity.maxHealth != maxHealth) {
                // The write happens inside submit rather than directly; a negative total such as
                // 70 is raised to defaultHealth.
                submit { entity.maxHealth = maxHealth.coerceAtLeast(defaultHealth) }
            }
        }
        return true
    }

}
