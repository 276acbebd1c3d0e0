/*
 * Filters and extends attribute reading for items and entities. A LOWEST-priority pass cancels the
 * read by world or by lore line. A HIGHEST-priority pass, which runs later, adds attributes stored
 * in item NBT to the event's source, but only for reads that are still uncancelled.
 */
package org.pelreren.ersha.listener

import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.event.AttrAttributeReadEvent
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.taboolib.common.platform.event.EventPriority
import org.pelreren.ersha.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.taboolib.module.nms.ItemTagType
import org.pelreren.ersha.taboolib.module.nms.getItemTag

object AttrAttributeLoadListener {
    
    @SubscribeEvent(priority = EventPriority.LOWEST)
    fun limitAttributeLoad(evt: AttrAttributeReadEvent) {
        val lore: List<String>? = evt.lore
        val entity = evt.entity
        // Cancels when the entity's world name is in limitAttributeWorlds; an empty list limits
        // nothing.
        if (entity != null) {
            val world = AttributePlus.configurationManager.limitAttributeWorlds
            if (world.isNotEmpty()) {
                if (AttributePlus.configurationManager.limitAttributeWorlds.contains(entity.world.name)) {
                    evt.isCancelled = true
                    return
                }
            }
        }
        if (lore != null) {
            val descriptions = AttributePlus.configurationManager.limitAttributeDescriptions
            if (descriptions.isNotEmpty()) {
                // Each configured description is matched against whole lore lines, so one exact
                // match cancels the read.
                descriptions.forEach {
                    if (lore.contains(it)) {
                        evt.isCancelled = true
                    }
                }
                if (evt.isCancelled) {
                    return
                }
            }
        }
    }
    
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun nbt(evt: AttrAttributeReadEvent) {
        if (evt.isCancelled) {
            return
        }
        val itemStack = evt.itemStack ?: return
        // Only top-level tags whose key is in attributeNBTs are read. List tags give one line per
        // element string, and compound tags give one "key: value" line per entry, using the raw
        // value. Each tag's lines are merged into evt.source separately.
        itemStack.getItemTag()?.forEach { attr ->
            if (AttributePlus.configurationManager.attributeNBTs.contains(attr.key)) {
                val attributes: List<String> = if (attr.value.type == ItemTagType.LIST) {
                    attr.value.asList().map { it.asString() }
                } else {
                    attr.value.asCompound().map { subAttr -> subAttr.key + ": " + subAttr.value.unsafeData() }
                }
                val nbtSource = AttributeSource(attributes.toMutableList())
                evt.source.merge(nbtSource)
            }
        }
    }
    
}
