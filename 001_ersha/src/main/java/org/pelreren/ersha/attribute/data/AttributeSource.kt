/*
 * Reads attribute values from item lore or a lore list, or takes them as given, and totals a
 * combat power from them. The lore-based constructors store the inputs and call init, which fires
 * AttrAttributeReadEvent and then runs the registered read components in four passes: BEFORE
 * boolean, BEFORE value/runtime, AFTER boolean, AFTER value/runtime. Boolean and runtime
 * components set the shared condition flag, and lines whose component check failed are collected
 * in afterDeleting and removed from lore between passes. If the flag ends false, every read value
 * is discarded. Finished sources can be combined with merge.
 */
package org.pelreren.ersha.attribute.data

import kotlin.Pair
import kotlin.jvm.JvmField
import org.bukkit.Bukkit
import org.bukkit.entity.LivingEntity
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.api.component.DescriptionRead
import org.pelreren.ersha.api.event.AttrAttributeReadEvent
import org.pelreren.ersha.manager.data.Data
import org.pelreren.ersha.manager.read.ReadComponent
import org.pelreren.ersha.manager.read.delcolord
import org.pelreren.ersha.tool.Tools.merge

@Suppress("UNCHECKED_CAST")
class AttributeSource {

    /**
     * These arrays decide which read components init runs in each pass: booleanType for the
     * condition passes, valueType for the passes that collect values.
     */
    companion object {
        @JvmField
        val booleanType = arrayOf(DescriptionRead.AttributeReadType.BOOLEAN)

        @JvmField
        val valueType = arrayOf(
                DescriptionRead.AttributeReadType.VALUE,
                DescriptionRead.AttributeReadType.RUNTIME
        )
    }

    constructor()

    // Lines containing "§-" are excluded from reading
    constructor(attributeData: AttributeData?, entity: LivingEntity?, lore: MutableList<String>?, async: Boolean? = !Bukkit.isPrimaryThread()) {
        this.attributeData = attributeData
        this.entity = entity
        this.lore = lore?.filter { !(it.contains("§-")) }?.toMutableList()
        // All reading happens here, during construction, so the fields must already be set when
        // init runs.
        this.init(async)
    }

    constructor(attributeData: AttributeData?, entity: LivingEntity?, itemStack: ItemStack?, slot: EquipmentSlot?, async: Boolean? = !Bukkit.isPrimaryThread()) {
        this.attributeData = attributeData
        this.entity = entity
        this.slot = slot
        this.itemStack = itemStack
        // A null item or meta leaves lore null, so read does nothing. Meta with no lore gives an
        // empty list.
        this.lore = itemStack?.itemMeta?.let { meta -> (meta.lore ?: ArrayList()).filter { !(it.contains("§-")) }.toMutableList() }
        this.init(async)
    }

    constructor(entity: LivingEntity?, itemStack: ItemStack?, slot: EquipmentSlot?, async: Boolean? = !Bukkit.isPrimaryThread()) : this(null, entity, itemStack, slot, async)

    constructor(entity: LivingEntity?, itemStack: ItemStack?, async: Boolean? = !Bukkit.isPrimaryThread()) : this(entity, itemStack, null, async)

    constructor(entity: LivingEntity?, lore: MutableList<String>?, async: Boolean? = !Bukkit.isPrimaryThread()) : this(null, entity, lore, async)

    /**
     * This constructor has no entity and no slot, so conditions are checked without them.
     */
    constructor(itemStack: ItemStack?, async: Boolean? = !Bukkit.isPrimaryThread()) : this(null, itemStack, null, async)

    constructor(lore: MutableList<String>?, async: Boolean? = !Bukkit.isPrimaryThread()) : this(null, lore, async)

    constructor(data: Data<String, Array<Number>>) : this(Pair(data.key, data.value))

    /**
     * A single entry skips the event and the lore reading, so only combat power is computed.
     */
    constructor(data: Pair<String, Array<Number>>) {
        attributeValue[data.first] = data.second
        this.calculateCombatPower()
    }

    constructor(attributeValue: HashMap<String, Array<Number>>) {
        // The map is kept as the same object, so later merges or increases also change the
        // caller's map.
        this.attributeValue = attributeValue
        this.calculateCombatPower()
    }

    private fun init(async: Boolean? = !Bukkit.isPrimaryThread()): AttributeSource {
        val event = AttrAttributeReadEvent(this).callEvent()
        if (!event.isCancelled) {
            this.read(AttributePlus.readManager.readWay.values.filter { it.priority == DescriptionRead.ReadPriority.BEFORE && booleanType.contains(it.type) })
            // A failed boolean check in the BEFORE pass stops all later passes.
            if (condition) {
                // Removes the lines whose check failed, so the value passes never read them.
                this.lore?.removeAll(this.afterDeleting.toSet())
                this.afterDeleting = ArrayList()
                this.read(AttributePlus.readManager.readWay.values.filter { it.priority == DescriptionRead.ReadPriority.BEFORE && valueType.contains(it.type) })
                this.read(AttributePlus.readManager.readWay.values.filter { it.priority == DescriptionRead.ReadPriority.AFTER && booleanType.contains(it.type) })
                if (condition) {
                    this.lore?.removeAll(this.afterDeleting.toSet())
                    this.read(AttributePlus.readManager.readWay.values.filter { it.priority == DescriptionRead.ReadPriority.AFTER && valueType.contains(it.type) })
                }
            }
        }
        // A cancelled event also counts as a failed condition.
        this.condition = !event.isCancelled && this.condition
        if (!this.condition) {
            // On failure the source keeps no values and its combatPower stays at zero.
            this.attributeValue = HashMap<String, Array<Number>>()
        } else {
            this.calculateCombatPower()
        }
        return this
    }

    private fun read(readList: List<ReadComponent>) {
        this.lore?.forEach { line ->
            var string = line
            // This return leaves read entirely, not just this line, so one failed condition ends
            // reading for the whole lore.
            if (!this.condition) return
            val attributeName = AttributePlus.readManager.getKey(string) ?: return@forEach
            // Seeds the entry with [0, 0] so the non-null merge below cannot fail.
            this.init(attributeName)
            readList.forEach read@{ readComponent ->
                if (!this.condition) return
                // The stripped string replaces the line for every later component in this loop.
                if (readComponent.filterColor) string = string.delcolord()
                var isCondition = readComponent.condition(this.entity, string, this)
                var lineCondition = true
                if (string.contains("/")) {
                    // Only the text between the first and second "/" is checked. Each condition
                    // way runs until one returns false. For "Damage 10/level 5" the text is "level
                    // 5".
                    val text = string.split("/")[1]
                    AttributePlus.readManager.conditionWay.values.forEach { embedded ->
                        if (lineCondition) lineCondition = embedded.condition(entity = this.entity, text = text, slot = this.slot, item = this.itemStack)
                    }
                }
                if (!isCondition) this.afterDeleting.add(string)
                // Operator components see only part of the line. "§|" and "§<" keep the text
                // before the first marker, and "§>" keeps the text after it. For "Damage 5§|x" the
                // result is "Damage 5".
                val read = if (readComponent.operator) {
                    if (string.contains("§|")) {
                        string.split("§|")[0]
                    } else if (string.contains("§<")) {
                        string.split("§<")[0]
                    } else if (string.contains("§>")) {
                        string.split("§>")[1]
                    } else string
                } else string
                if (readComponent.type == DescriptionRead.AttributeReadType.VALUE) {
                    if (isCondition && lineCondition) {
                        // The new reading is merged into the running value for this attribute
                        // instead of replacing it.
                        attributeValue[attributeName] = attributeValue[attributeName]!!.merge(readComponent.read(attributeName, read, this));
                    }
                } else if (readComponent.type == DescriptionRead.AttributeReadType.RUNTIME) {
                    if (isCondition && lineCondition) readComponent.read(attributeName, read, this);
                    // A runtime or boolean component writes its own result into condition. If it
                    // is false, the next component or line ends the read.
                    condition = isCondition
                } else {
                    condition = isCondition
                }
            }
        }
    }

    /**
     * Returns the names this source holds, as either a value or a percentage, while
     * containsAttributes only asks whether any is held.
     */
    fun getContainsAttributes(attributeNames: List<String>): List<String> {
        return attributeNames.filter { this.containsAttribute(it) }
    }

    fun containsAttributes(attributeNames: List<String>): Boolean {
        return attributeNames.any { this.containsAttribute(it) }
    }

    fun containsAttribute(attributeName: String): Boolean {
        return (tempPercentage.containsKey(attributeName) || attributeValue.containsKey(attributeName))
    }

    /**
     * Shared by every read pass. It starts true and is cleared by a failed check or a cancelled
     * event.
     */
    var condition = true


    /**
     * Adds to the current total rather than resetting it. Keys that AttributeAPI does not know add
     * nothing.
     */
    private fun calculateCombatPower() {
        for ((key, data) in this.attributeValue) {
            AttributeAPI.getAttribute(key)?.let { attr ->
                this.combatPower += attr.getCombatPower(data)
            }
        }
    }

    fun increaseAttribute(attributeKey: String, percentage: Double) {
        // Repeated calls add up, so 10 and then 5 for the same key gives 15.
        if (this.tempPercentage.containsKey(attributeKey)) this.tempPercentage[attributeKey] = this.tempPercentage[attributeKey]!! + percentage
        else this.tempPercentage[attributeKey] = percentage
    }

    fun increaseAttribute(attributeKey: String, min: Double, max: Double) {
        // The pair is merged as [min, max] into the same map the lore reading fills.
        this.increaseAttribute(attributeKey, arrayOf<Number>(min, max))
    }

    /**
     * Changes this source in place: values are merged, percentages are combined with ADD, and
     * combat powers are summed.
     */
    fun merge(form: AttributeSource): AttributeSource {
        attributeValue = attributeValue.merge(form.attributeValue)
        tempPercentage = tempPercentage.merge(OperationType.ADD, form.tempPercentage)
        combatPower += form.combatPower
        return this
    }

    private fun increaseAttribute(attributeKey: String, value: Array<Number>) {
        this.init(attributeKey)
        attributeValue[attributeKey] = attributeValue[attributeKey]!!.merge(value)
    }

    private fun init(key: String) {
        // Only missing keys are seeded, so existing values are never reset.
        if (!this.attributeValue.containsKey(key)) this.attributeValue[key] = arrayOf(0, 0)
    }

    enum class OperationType {
        ADD, TAKE
    }

    fun toList(format: String = "§f{attribute} §6{min} - {max}"): List<String> {
        // Produces one line per attribute from the first two numbers. For example, "Damage" with
        // [3, 5] gives "§fDamage §63 - 5".
        return this.attributeValue.map { (key, value) ->
            format.replace("{attribute}", key)
                    .replace("{min}", value[0].toString())
                    .replace("{max}", value[1].toString())
        }
    }

    var attributeData: AttributeData? = null
    var entity: LivingEntity? = null
    var lore: MutableList<String>? = null
    var slot: EquipmentSlot? = null
    var itemStack: ItemStack? = null
    var combatPower = 0.0
    /**
     * Maps attribute names to number arrays, in the [min, max] form that increaseAttribute and
     * toList use.
     */
    var attributeValue: HashMap<String, Array<Number>> = HashMap()
    /**
     * Percentage bonuses kept apart from attributeValue. They take no part in combat power.
     */
    var tempPercentage: HashMap<String, Double> = HashMap()
    /**
     * Holds lines whose component check failed, waiting to be removed from lore by init.
     */
    var afterDeleting = ArrayList<String>()
}
