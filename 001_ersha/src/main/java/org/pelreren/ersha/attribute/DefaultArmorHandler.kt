/*
 * Uses a named armor modifier that adds -100 to an entity's armor value, so that value can be
 * cancelled or restored. The modifier is added or removed depending on a configuration option. The
 * change is scheduled as a main-thread task.
 */
package org.pelreren.ersha.attribute

import org.bukkit.Bukkit
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeModifier
import org.bukkit.entity.LivingEntity
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion

/**
 * 默认护甲值处理器
 */
object DefaultArmorHandler {

    @JvmField
    val armorAttributeModifier = AttributeModifier("ResetArmor", -100.0, AttributeModifier.Operation.ADD_NUMBER)

    /**
     * 清除默认盔甲值
     * @param entity 实体
     */
    fun clearEntityDefaultArmor(entity: LivingEntity) {
        if (MinecraftVersion.major >= 1) {
            Bukkit.getScheduler().runTask(AttributePlus.instance.plugin) {
                entity.getAttribute(Attribute.GENERIC_ARMOR).apply {
                    // When the sixth option is true, every modifier named ResetArmor is removed
                    // from the modifiers collection.
                    if (AttributePlus.configurationManager.options[5] as Boolean) {
                        modifiers.removeIf { it.name == "ResetArmor" }
                    } else {
                        // The modifier is added only if none with that name exists, so repeated
                        // calls never stack a second -100.
                        if (modifiers.none { it.name == "ResetArmor" }) {
                            addModifier(armorAttributeModifier)
                        }
                    }
                }
            }
        }
    }

}
