/*
 * Exposes the plugin's attribute system through static companion functions, so Java and Kotlin
 * callers can read an entity's attribute data, schedule entity tasks and build attribute sources
 * from items, lore lines or value maps. Every public addSourceAttribute overload funnels into one
 * private overload, which picks a single input, builds an AttributeSource and applies it to the
 * data with an ADD operation under a source name. takeSourceAttribute removes an attribute by that
 * same name. Persistent sources are edited through data.persistent and are skipped when it is
 * null. Name lookups read the manager's defaultKey map (default name to server name) and serverKey
 * map (server name to default name). Items without lore always pass checkCondition.
 * getCanTriggerAttribute runs init on a clone, not on the registered attribute.
 */
package org.pelreren.ersha.api

import kotlin.Unit
import kotlin.jvm.JvmStatic

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.attribute.AttributeHandle
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.attribute.data.task.EntityTask
import org.pelreren.ersha.attribute.data.task.TaskFunction
import org.pelreren.ersha.taboolib.platform.util.hasLore

/**
 * The class body is empty, and every member lives in the companion object.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class AttributeAPI {

    companion object {

        /**
         * Returns the companion object itself, so Java code can hold it and call the same
         * functions through an instance.
         */
        @JvmStatic
        fun getAPI() = this

        /**
         * The manager looks the data up by the entity's UUID and is also given the entity itself.
         */
        @JvmStatic
        fun getAttrData(entity: LivingEntity) = AttributePlus.attributeManager.getAttributeData(entity.uniqueId, entity)

        @JvmStatic
        fun runJvmEntityTask(millis: Long, id: String, entity: LivingEntity, skipFilter: Boolean? = false, func: TaskFunction) {
            // Wraps the Java-side task function so it can run as an entity task
            runEntityTask(millis, id, entity, skipFilter) { func.invoke() }
        }

        /**
         * Builds an anonymous EntityTask whose run invokes block. millis goes to the EntityTask
         * constructor, and id, entity and skipFilter go to runTask.
         */
        @JvmStatic
        fun runEntityTask(millis: Long, id: String, entity: LivingEntity, skipFilter: Boolean? = false, block: Function0<Unit>) {
            object : EntityTask(millis) {
                override fun run() {
                    block.invoke()
                }
            }.runTask(id, entity, skipFilter)
        }

        @JvmStatic
        fun updateAttribute(entity: LivingEntity) {
            AttributePlus.attributeManager.updateAttribute(entity)
        }

        /**
         * The null first argument means no player is given when the item is read.
         */
        @JvmStatic
        fun getAttributeSource(itemStack: ItemStack) = AttributeSource(null, itemStack)

        @JvmStatic
        fun getAttributeSource(list: MutableList<String>) = AttributeSource(null, list)

        /**
         * Reads each item on its own and merges the results into one fresh AttributeSource. An
         * empty list gives back an empty source.
         */
        @JvmStatic
        fun getAttributeSource(items: List<ItemStack>, entity: LivingEntity? = null): AttributeSource {
            val attribute = AttributeSource()
            items.forEach {
                // Only a Player gets the player-aware constructor. A null entity or any other
                // living entity falls through to the (item, false) form.
                val itemAttribute = if (entity != null && entity is Player) {
                    AttributeSource(entity, it)
                } else {
                    AttributeSource(it, false)
                }
                // merge is called once per item, in list order, on the same accumulator.
                attribute.merge(itemAttribute)
            }
            return attribute
        }

        /**
         * 添加第三方属性
         *
         * @param data 属性数据
         * @param source 属性来源
         * @param attr 属性内容
         */
        @JvmStatic
        fun addSourceAttribute(data: AttributeData, source: String, attr: AttributeSource) {
            // Only attr is filled in, so the private overload uses it as it is.
            addSourceAttribute(data, source, attr, null, null, null)
        }

        /**
         * 添加第三方属性
         *
         * @param data 属性数据
         * @param source 属性来源
         * @param itemStack 物品属性内容
         */
        @JvmStatic
        fun addSourceAttribute(data: AttributeData, source: String, itemStack: ItemStack?) {
            addSourceAttribute(data, source, null, null, itemStack, null)
        }

        /**
         * 添加第三方属性
         *
         * @param data 属性数据
         * @param source 属性来源
         * @param list 属性行内容
         */
        @JvmStatic
        fun addSourceAttribute(data: AttributeData, source: String, list: MutableList<String>?) {
            addSourceAttribute(data, source, null, list, null, null)
        }

        /**
         * 添加第三方属性
         *
         * @param data 属性数据
         * @param source 属性来源
         * @param attribute 属性字典
         */
        @JvmStatic
        fun addSourceAttribute(data: AttributeData, source: String, attribute: HashMap<String, Array<Number>>?) {
            addSourceAttribute(data, source, null, null, null, attribute)
        }

        /**
         * The entity comes from the data itself, so items belonging to a player are read with that
         * player as context.
         */
        @JvmStatic
        fun addSourceAttributeFromItems(data: AttributeData, source: String, items: List<ItemStack>) {
            val entity = data.entity
            val attribute = getAttributeSource(items, entity)
            addSourceAttribute(data, source, attribute, null, null, null)
        }

        /**
         * Only one input is used, with priority attr, then list, then itemStack, then attribute.
         * For example, if both list and itemStack are set, only the list is read. If all four are
         * null, nothing is applied.
         */
        private fun addSourceAttribute(data: AttributeData, source: String, attr: AttributeSource?, list: MutableList<String>?, itemStack: ItemStack?, attribute: HashMap<String, Array<Number>>?) {
            // The safe cast gives null for entities that are not players, so lore and items are
            // then read without a player.
            val entity = data.entity as? Player
            val attributeSource = attr ?: if (list != null) {
                AttributeSource(entity, list)
            } else if (itemStack != null) {
                AttributeSource(entity, itemStack)
            } else if (attribute != null) {
                AttributeSource(attribute)
            } else null
            if (attributeSource != null) {
                // The source name is the key that takeSourceAttribute later uses to remove this
                // attribute.
                data.operationApiAttribute(source, attributeSource, AttributeSource.OperationType.ADD)
            }
        }

        /**
         * 添加固定属性
         *
         * @param data 属性数据
         * @param source 来源
         * @param attributes 属性列表
         * @param time 有效时间
         */
        fun addPersistentSourceAttribute(data: AttributeData, source: String, attributes: List<String>, time: Double) {
            // When data.persistent is null, nothing is stored and no error is raised.
            data.persistent?.modifySource(source) {
                setDate(time)
                setAttribute(attributes)
            }
        }

        /**
         * 删除一个固定属性
         *
         * @param data 属性数据
         * @param source 来源
         */
        fun takePersistentSourceAttribute(data: AttributeData, source: String) {
            // Like the add, this does nothing when there is no persistent store.
            data.persistent?.deleteSource(source)
        }

        /**
         * 删除属性
         *
         * @param attributeData 属性数据
         * @param source 属性来源
         */
        @JvmStatic
        fun takeSourceAttribute(attributeData: AttributeData, source: String) {
            // source must match the name given to addSourceAttribute for anything to be removed.
            attributeData.takeApiAttribute(source)
        }

        /**
         * 检查一个物品是否满足使用要求
         *
         * @param player 玩家
         * @param item 物品
         * @param slot 装备槽位
         * @return 布尔值
         */
        @JvmStatic
        fun checkCondition(player: Player, item: ItemStack, slot: EquipmentSlot? = null): Boolean = if (item.hasLore()) AttributePlus.readManager.checkCondition(player, item, slot) else true

        /**
         * 通过服务端指定属性键 获取属性
         *
         * @param serverAttributeName 服务器属性名
         * @return 属性
         */
        @JvmStatic
        fun getAttribute(serverAttributeName: String): SubAttribute? = AttributePlus.attributeManager.attributeNameList[serverAttributeName]

        /**
         * 通过默认属性键 获取服务器指定属性名
         *
         * @param defaultAttributeName 默认属性名
         * @return 属性
         */
        @JvmStatic
        fun getServerAttributeName(defaultAttributeName: String): String? = AttributePlus.attributeManager.defaultKey[defaultAttributeName]

        /**
         * 通过服务端属性键 获取默认指定属性名
         *
         * @param serverAttributeName 服务端属性名
         * @return 默认属性名
         */
        @JvmStatic
        fun getDefaultAttributeName(serverAttributeName: String): String? = AttributePlus.attributeManager.serverKey[serverAttributeName]

        /**
         * 获取服务端属性名
         *
         * @return 属性名
         */
        @JvmStatic
        fun allServerKey(): MutableCollection<String> = AttributePlus.attributeManager.defaultKey.values

        /**
         * 获取默认属性名
         *
         * @return 属性名
         */
        @JvmStatic
        fun allDefaultKey(): MutableCollection<String> = AttributePlus.attributeManager.serverKey.values

        /**
         * 获取一个属性 用于该插件使用属性触发器计算属性
         *
         * @param serverAttributeName 服务器属性名
         * @param handle 属性句柄
         * @return 属性
         */
        @JvmStatic
        fun getCanTriggerAttribute(serverAttributeName: String, handle: AttributeHandle) = getAttribute(serverAttributeName)?.clone()?.init(handle)

        /**
         * The async flag is passed on to the AttributeSource constructor.
         */
        @JvmStatic
        @Deprecated("请更新方法")
        fun getAttributeSource(itemStack: ItemStack, async: Boolean): AttributeSource = AttributeSource(null, itemStack, async)

        /**
         * The async flag is passed on to the AttributeSource constructor, as for items.
         */
        @JvmStatic
        @Deprecated("请更新方法")
        fun getAttributeSource(list: MutableList<String>, async: Boolean): AttributeSource = AttributeSource(null, list, async)

        /**
         * async is accepted but not used, and the call forwards to the current overload.
         */
        @JvmStatic
        @Deprecated("请更新方法")
        fun addSourceAttribute(attributeData: AttributeData, source: String, attr: AttributeSource, async: Boolean = false) = addSourceAttribute(attributeData, source, attr)

        /**
         * async is ignored here as well, and the item is read with the data's player, if any.
         */
        @JvmStatic
        @Deprecated("请更新方法")
        fun addSourceAttribute(attributeData: AttributeData, source: String, itemStack: ItemStack?, async: Boolean = false) = addSourceAttribute(attributeData, source, itemStack)

        /**
         * async is ignored, and the lines go to the list branch of the private overload.
         */
        @JvmStatic
        @Deprecated("请更新方法")
        fun addSourceAttribute(attributeData: AttributeData, source: String, list: MutableList<String>?, async: Boolean = false) = addSourceAttribute(attributeData, source, list)

        /**
         * async is ignored, and the map goes to the AttributeSource(map) branch.
         */
        @JvmStatic
        @Deprecated("请更新方法")
        fun addSourceAttribute(attributeData: AttributeData, source: String, attribute: HashMap<String, Array<Number>>?, async: Boolean = false) = addSourceAttribute(attributeData, source, attribute)
    }
}
