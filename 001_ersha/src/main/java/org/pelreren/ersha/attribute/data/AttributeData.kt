/*
 * Keeps one living entity's attribute totals as [min, max] pairs, split into a system side (index
 * 0, rebuilt from worn equipment) and an API side (index 1, named sources added or taken by
 * callers), and reads an attribute as the sum of both sides. Named sources are also registered
 * with `central`, which answers percentage queries. `updateAttribute` clears and reloads the
 * system side from equipment, fires the before/after/runtime events, then recomputes the
 * percentage bonus as a reserved API source before running the update handlers. Instances come
 * from `create`, which sets the entity first; the public no-arg constructor leaves `sourceEntity`
 * unset, so reading it or `entity` throws until it is assigned.
 */
package org.pelreren.ersha.attribute.data

import kotlin.Deprecated
import kotlin.ReplaceWith
import kotlin.collections.toMap
import kotlin.ranges.coerceAtLeast
import kotlin.to
import org.bukkit.Bukkit
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.event.AttrUpdateAttributeEvent
import org.pelreren.ersha.api.event.attribute.AttrUpdateRuntimeEvent
import org.pelreren.ersha.api.event.impl.EventImpl
import org.pelreren.ersha.attribute.AttributeHandle
import org.pelreren.ersha.attribute.DefaultArmorHandler
import org.pelreren.ersha.attribute.enums.AttributeType
import org.pelreren.ersha.attribute.persistent.AttributePersistentData
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.taboolib.platform.util.isNotAir
import org.pelreren.ersha.taboolib.type.BukkitEquipment
import org.pelreren.ersha.tool.Tools
import org.pelreren.ersha.tool.Tools.merge

class AttributeData() {

    lateinit var sourceEntity: LivingEntity
    /**
     * Set to true by `runCheckSyncUpdateAttribute` when a source touches a sync-update attribute
     * on an online player, and set back to false on every `updateAttribute` pass that reaches the
     * runtime event.
     */
    var syncChangedState = true
    /**
     * Set to true when an API source carrying percentages is merged in.
     */
    var percentageChangedState = true

    var persistent: AttributePersistentData? = null
    var variable: AttributeVariableData? = null

    /**
     * Index 0 is the system (equipment) combat power and index 1 the API one; `combatPower` is
     * their sum.
     */
    private var combatPowerValues: Array<Double> = arrayOf(0.0, 0.0)
    val combatPower: Double
        get() = combatPowerValues[0] + combatPowerValues[1]

    // [System, Api]
    val percentage = arrayOf(HashMap<String, Double>(), HashMap<String, Double>())
    /**
     * Per-attribute [min, max] from system sources; `apiAttributeValue` holds the same shape for
     * API sources.
     */
    val attributeValue = HashMap<String, Array<Number>>()
    val apiAttributeValue = HashMap<String, Array<Number>>()

    /**
     * API sources by name; adding a name that already exists replaces the old source instead of
     * stacking it.
     */
    var apiSourceAttribute = HashMap<String, AttributeSource>()

    val central = AttributeCentral(this)

    private constructor(entity: LivingEntity) : this() {
        sourceEntity = entity

        // Only players that are currently online load persistent and variable data; if loading
        // throws, the trace is printed and either field may stay null.
        if (entity is Player && Bukkit.getPlayer(entity.uniqueId) != null) {
            try {
                persistent = AttributePersistentData(this).fromDatabase(entity)
                variable = AttributeVariableData(this).fromDatabase(entity)
            } catch (e: Exception) {
                e.printStackTrace()
                console().sendMessage("实例化 ${entity.name} 实体属性异常,请截图给开发者")
            }
        }
    }

    fun containsSource(name: String): Boolean {
        return apiSourceAttribute.containsKey(name)
    }

    fun getAttributeValue(attributeName: String): Array<Number> {
        // A name missing from either map counts as [0, 0]. With system [5, 10] and API [2, 3], the
        // result is [7.0, 13.0].
        val defaultValue = this.attributeValue[attributeName] ?: arrayOf(0, 0)
        val apiValue = this.apiAttributeValue[attributeName] ?: arrayOf(0, 0)
        return arrayOf(defaultValue[0].toDouble() + apiValue[0].toDouble(), defaultValue[1].toDouble() + apiValue[1].toDouble())
    }

    fun getRandomValue(attributeName: String): Number {
        val values = getAttributeValue(attributeName)
        // A max not above the min yields the min, so [7, 7] gives 7.0; otherwise the result is
        // uniform in [min, max), for example between 7 and 13.
        if (values[1].toDouble() <= values[0].toDouble()) {
            return values[0].toDouble()
        }
        return AttributePlus.random.nextDouble() * (values[1].toDouble() - values[0].toDouble()) + values[0].toDouble()
    }

    fun takeApiAttribute(source: String): AttributeData {
        return operationApiAttribute(source, null, AttributeSource.OperationType.TAKE)
    }

    @Deprecated("过时方法", ReplaceWith("takeApiAttribute(\"source\")"))
    fun operationApiAttribute(source: String, type: AttributeSource.OperationType): AttributeData {
        return operationApiAttribute(source, null, type)
    }

    fun operationApiAttribute(source: String, data: AttributeSource?, type: AttributeSource.OperationType, update: Boolean = true): AttributeData {
        // Taking a source that was never added changes nothing.
        if (type == AttributeSource.OperationType.TAKE && !apiSourceAttribute.containsKey(source)) {
            return this
        }
        if (type == AttributeSource.OperationType.ADD && data != null) {
            // The old source of the same name is subtracted first, so adding "x" twice counts only
            // the second data.
            apiSourceAttribute.remove(source)?.let {
                operationAttribute(true, it, AttributeSource.OperationType.TAKE)
            }
            operationAttribute(true, data, type)
            apiSourceAttribute[source] = data
            central.addSource(source, data)

            runCheckSyncUpdateAttribute(data)
        } else {
            apiSourceAttribute.remove(source)?.let {
                operationAttribute(true, it, type)
                central.removeSource(source)

                runCheckSyncUpdateAttribute(it)
            }
        }
        return this
    }

    fun operationAttribute(source: AttributeSource, type: AttributeSource.OperationType): AttributeData {
        return operationAttribute(false, source, type)
    }

    private fun operationAttribute(api: Boolean, source: AttributeSource, type: AttributeSource.OperationType): AttributeData {
        source.attributeValue.forEach {
            // Creates [0, 0] entries in both maps so the `!!` reads below cannot fail.
            init(it.key)
            if (api) {
                apiAttributeValue[it.key] = apiAttributeValue[it.key]!!.merge(type, it.value)
            } else {
                attributeValue[it.key] = attributeValue[it.key]!!.merge(type, it.value)
            }
        }
        // The flag picks the side, so percentages and combat power land in the same half as the
        // values.
        val position = if (api) 1 else 0
        this.percentage[position] = this.percentage[position].merge(type, source.tempPercentage)
        // ADD adds the source's combat power and any other type subtracts it.
        this.combatPowerValues[position] = this.combatPowerValues[position] + if (type == AttributeSource.OperationType.ADD) source.combatPower else (-source.combatPower)

        if (api && source.tempPercentage.isNotEmpty() && !this.percentageChangedState) {
            percentageChangedState = true
        }
        return this
    }

    @Synchronized
    fun updateAttribute(async: Boolean = false) {
        entity?.let {
            var event: EventImpl<*> = AttrUpdateAttributeEvent.Before(this).callEvent()
            if (event.isCancelled()) return
            val attributes = ArrayList<AttributeSource>()
            for (type in BukkitEquipment.values()) {
                // versions without an off hand skip that slot
                if (MinecraftVersion.major < 1 && type === BukkitEquipment.OFF_HAND) {
                    continue
                }
                val equipment = type.getItem(it)
                if (equipment.isNotAir()) {
                    attributes.add(AttributeSource(this, it, equipment, type.bukkit))
                }
            }

            // The system side is wiped before re-adding, so items taken off stop counting; API
            // sources are left as they are.
            clearSystemAttribute()
            for (attribute in attributes) {
                operationAttribute(attribute, AttributeSource.OperationType.ADD)
                central.addSource(attribute.slot!!.name, attribute)
            }
            event = AttrUpdateAttributeEvent.After(this).callEvent()
            // A cancelled After event wipes the system side again and skips the percentage
            // recompute and the handlers.
            if (event.isCancelled()) {
                clearSystemAttribute()
                return
            }

            // Runs after equipment is loaded so the percentages apply to the fresh totals.
            updatePercentageAttribute()

            event = AttrUpdateRuntimeEvent(this).callEvent()
            syncChangedState = false
            if (event.isCancelled()) {
                return
            }
            // Runs the UPDATE handlers with `true` and then with `false`, and sends messages only
            // after both.
            AttributeHandle(this, this).apply {
                handleUpdateOrRuntimeAttribute(AttributeType.UPDATE, true)
                handleUpdateOrRuntimeAttribute(AttributeType.UPDATE, false)
                sendAttributeMessage()
            }
        }
    }

    fun updatePercentageAttribute() {
        // The previous bonus is removed first so it is not fed back in; otherwise each update
        // would take a percentage of its own earlier bonus.
        if (apiSourceAttribute.containsKey("percentage-attribute(system)")) {
            takeApiAttribute("percentage-attribute(system)")
        }
        val attrData = HashMap<String, Array<Number>>()
        // System and API percentage maps combined into one map keyed by attribute name.
        val data = Tools.merge(percentage[0], percentage[1])
        if (data.keys.size > 0) {
            for ((attributeKey, percentage) in data) {
                val tempValue = getAttributeValue(attributeKey)
                // Negative totals are clamped to 0, so [-4, 200] at 10 gives [0.0, 20.0].
                attrData[attributeKey] = arrayOf((tempValue[0].toDouble().coerceAtLeast(0.0) * percentage) / 100, (tempValue[1].toDouble().coerceAtLeast(0.0) * percentage) / 100)
            }
        }

        // Registered even when no percentages exist, as a source with no attributes.
        operationApiAttribute("percentage-attribute(system)", AttributeSource(attrData), AttributeSource.OperationType.ADD)
    }

    /**
     * Resets the API half in full, including the percentage source, and deregisters every API
     * source name from `central`.
     */
    fun clearApiAttribute() {
        combatPowerValues[1] = 0.0
        percentage[1].clear()
        apiAttributeValue.clear()
        central.removeSources(apiSourceAttribute.keys.toList())
        apiSourceAttribute.clear()
    }

    fun clearSystemAttribute() {
        combatPowerValues[0] = 0.0
        percentage[0].clear()
        attributeValue.clear()
        // Deregisters only the names in `equipmentSources`; API sources in `central` stay.
        central.removeSources(equipmentSources)
    }

    fun runCheckSyncUpdateAttribute(source: AttributeSource) {
        // Only players count; the flag is raised only when the source holds an attribute from the
        // manager's sync-update list and the player is online.
        entity?.takeIf { it is Player }?.let {
            val syncUpdates = source.getContainsAttributes(AttributePlus.attributeManager.syncUpdates)
            if (syncUpdates.isNotEmpty() && (it as Player).isOnline) {
                if (!syncChangedState) syncChangedState = true
            }
        }
    }

    /**
     * Keyed by Bukkit slot in the order `getItems` returns; an empty map when the entity can no
     * longer be resolved.
     */
    fun getEntityEquipment(): Map<EquipmentSlot, ItemStack> {
        return entity?.let { entity ->
            return BukkitEquipment.getItems(entity).map { it.key.bukkit to it.value }.toMap(LinkedHashMap())
        } ?: LinkedHashMap()
    }

    val player: Player? get() {
        // Resolved by UUID each time, so this is null while the player is offline.
        return Bukkit.getPlayer(sourceEntity.uniqueId)
    }

    val entity: LivingEntity? get() {
        return try {
            if (sourceEntity is Player) {
                player as LivingEntity?
            } else {
                // On versions where `major` is at least 1, the entity is looked up by UUID. A
                // missing entity makes the non-null cast throw a `NullPointerException`, which the
                // catch below turns into removal from the manager and a null result.
                if (MinecraftVersion.major >= 1) Bukkit.getEntity(sourceEntity.uniqueId) as LivingEntity else sourceEntity
            }
        } catch (ex: NullPointerException) {
            AttributePlus.attributeManager.remove(sourceEntity.uniqueId)
            null
        }
    }

    /**
     * Ensures both value maps hold an entry before a merge reads them with `!!`.
     */
    private fun init(attributeName: String) {
        if (!attributeValue.containsKey(attributeName)) {
            attributeValue[attributeName] = arrayOf(0, 0)
        }
        if (!apiAttributeValue.containsKey(attributeName)) {
            apiAttributeValue[attributeName] = arrayOf(0, 0)
        }
    }

    fun getAttributePercentageValue(name: String): Double = central.getPercentageValue(name)

    companion object {
        /**
         * The central's sources named by equipment slot (the others are API sources).
         */
        val equipmentSources: List<String> = BukkitEquipment.values().map { it.name }

        // On versions where `major` is at least 1, the entity's default armor is cleared before
        // its data is built.
        fun create(entity: LivingEntity): AttributeData {
            if (MinecraftVersion.major >= 1) {
                DefaultArmorHandler.clearEntityDefaultArmor(entity)
            }
            return AttributeData(entity)
        }
    }
}
