// Stand-in for TabooLib's BukkitEquipment: the equipment slots of a living entity.
package org.pelreren.ersha.taboolib.type

import org.bukkit.Material
import org.bukkit.entity.LivingEntity
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack

enum class BukkitEquipment(val bukkit: EquipmentSlot) {

    HAND(EquipmentSlot.HAND),
    OFF_HAND(EquipmentSlot.OFF_HAND),
    HEAD(EquipmentSlot.HEAD),
    CHEST(EquipmentSlot.CHEST),
    LEGS(EquipmentSlot.LEGS),
    FEET(EquipmentSlot.FEET);

    /** The item in this slot of [entity] (null when it has no equipment). */
    fun getItem(entity: LivingEntity): ItemStack? {
        val equipment = entity.equipment ?: return null
        return when (this) {
            HAND -> equipment.itemInMainHand
            OFF_HAND -> equipment.itemInOffHand
            HEAD -> equipment.helmet
            CHEST -> equipment.chestplate
            LEGS -> equipment.leggings
            FEET -> equipment.boots
        }
    }

    /** Puts [item] in this slot of [entity] (nothing when it has no equipment). */
    fun setItem(entity: LivingEntity, item: ItemStack) {
        val equipment = entity.equipment ?: return
        when (this) {
            HAND -> equipment.setItemInMainHand(item)
            OFF_HAND -> equipment.setItemInOffHand(item)
            HEAD -> equipment.helmet = item
            CHEST -> equipment.chestplate = item
            LEGS -> equipment.leggings = item
            FEET -> equipment.boots = item
        }
    }

    companion object {

        /** The non-empty slots of [entity] and their items, in slot order. */
        fun getItems(entity: LivingEntity): Map<BukkitEquipment, ItemStack> {
            val items = LinkedHashMap<BukkitEquipment, ItemStack>()
            for (slot in values()) {
                val item = slot.getItem(entity) ?: continue
                if (item.type != Material.AIR) items[slot] = item
            }
            return items
        }
    }
}
