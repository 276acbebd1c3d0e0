/*
 * Wraps an AttributeSource being read, copying its entity, slot, item and lore into fields so
 * listeners can see where attributes come from.
 */
package org.pelreren.ersha.api.event

import org.bukkit.entity.LivingEntity
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.api.event.impl.EventImpl
import org.pelreren.ersha.attribute.data.AttributeSource

class AttrAttributeReadEvent(val source: AttributeSource) : EventImpl<AttrAttributeReadEvent>() {

    @Deprecated("命名错误")
    val event: LivingEntity? = source.entity

    val entity: LivingEntity? = source.entity
    val slot: EquipmentSlot? = source.slot
    val itemStack: ItemStack? = source.itemStack
    val lore: MutableList<String>? = source.lore

    /**
     * Compares enum identity; a read with no slot, such as non-equipment sources, always yields
     * false.
     */
    fun isSlot(slot: EquipmentSlot): Boolean =
        this.slot != null && (this.slot === slot)
}
