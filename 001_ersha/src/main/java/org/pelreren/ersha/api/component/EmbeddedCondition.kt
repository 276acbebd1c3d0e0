/*
 * Base for lore conditions, where a subclass decides whether a piece of attribute text applies to
 * an entity. It may also use the equipment slot and the item in that slot. The condition overloads
 * chain from four arguments down to two, so a subclass can override whichever level of detail it
 * needs and still receive every call. Registering and unregistering add it to or remove it from
 * AttributePlus.readManager, and log the key or the class's simple name to the console.
 */
package org.pelreren.ersha.api.component

import org.bukkit.entity.LivingEntity
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.taboolib.common.platform.PlatformFactory
import org.pelreren.ersha.taboolib.common.platform.service.PlatformAdapter
import org.pelreren.ersha.taboolib.module.lang.sendLang

/**
 * AttributePlus
 * org.pelreren.ersha.api.component
 *
 * 一个 EmbeddedCondition 负责一种判断条件
 */

abstract class EmbeddedCondition : DescriptionComponent {
    /**
     * 条件判断，表示是否通过
     * @param[entity] 存在 Attribute 数据的生物 entity
     * @param[text] 属性字符串
     * @return[Boolean] 属性字符串是否通过条件判断
     */
    open fun condition(entity: LivingEntity?, text: String): Boolean {
        // This is the end of the overload chain, so with no override every text passes.
        return true
    }

    /**
     * 条件判断，表示是否通过
     * @param[entity] 存在 Attribute 数据的生物 entity
     * @param[text] 属性字符串
     * @param[slot] 生物的装备槽
     * @return[Boolean] 属性字符串是否通过条件判断
     */
    open fun condition(entity: LivingEntity?, text: String, slot: EquipmentSlot?): Boolean {
        return condition(entity, text)
    }

    /**
     * 条件判断，表示是否通过
     * @param[entity] 存在 Attribute 数据的生物 entity
     * @param[text] 属性字符串
     * @param[slot] 生物的装备槽
     * @param[item] 生物装备槽内装备的物品，可能为空
     * @return[Boolean] 属性字符串是否通过条件判断
     */
    open fun condition(entity: LivingEntity?, text: String, slot: EquipmentSlot?, item: ItemStack?): Boolean {
        // Drops the item and defers to the slot overload. A subclass that overrides only the
        // two-argument form still receives calls made with a slot and an item.
        return condition(entity, text, slot)
    }

    override fun register(key: String) {
        AttributePlus.readManager.register(this, key)
        PlatformFactory.getService<PlatformAdapter>().console().sendLang("read_register", key)
    }

    override fun unregister(key: String) {
        AttributePlus.readManager.unregister(this, key)
        PlatformFactory.getService<PlatformAdapter>().console().sendLang("read_unregister", key)
    }

    override fun register() {
        AttributePlus.readManager.register(this)
        PlatformFactory.getService<PlatformAdapter>().console().sendLang("read_register", this::class.java.simpleName)
    }

    override fun unregister() {
        AttributePlus.readManager.unregister(this)
        PlatformFactory.getService<PlatformAdapter>().console().sendLang("read_unregister", this::class.java.simpleName)
    }
}
