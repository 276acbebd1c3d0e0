/*
 * Checks the equipment-type line in an item's lore against the slot the item sits in. Configured
 * type names are placed by list index into a per-slot table of accepted names. A line passes when
 * any type it lists is accepted for that slot. A failure sends the player a message naming the
 * item and its listed types.
 */
package org.pelreren.ersha.manager.read.sub.condition

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.EquipmentSlot
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.annotations.AutoIncreaseKey
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.DescriptionRead
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.manager.read.fromFormatOrNull
import org.pelreren.ersha.manager.read.getItemName
import org.pelreren.ersha.manager.read.regexes
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.taboolib.platform.util.sendLang

@AutoRegister
class SlotTypeConditionComponent :
    DescriptionRead(DescriptionRead.ReadPriority.BEFORE, DescriptionRead.AttributeReadType.BOOLEAN, true) {
    /**
     * Must hold at least seven names, because indices 0 to 6 are read while building the slot map.
     */
    private val equipmentTypeList = AttributePlus.configurationManager.config.getStringList("setting.equipmentType.list")
    @AutoIncreaseKey
    var equipmentType = AttributePlus.attribute.getString("setting.equipmentType.lore") ?: "装备类型"
    // Maps each equipment slot to the configured type names accepted in it
    private var equipments = mutableMapOf(
        (EquipmentSlot.HAND) to arrayOf(equipmentTypeList[0], equipmentTypeList[1]),
        ((if (MinecraftVersion.major >= 1) EquipmentSlot.OFF_HAND else EquipmentSlot.HAND)) to arrayOf(
            equipmentTypeList[0],
            equipmentTypeList[2]
        ),
        (EquipmentSlot.HEAD) to arrayOf(equipmentTypeList[3]),
        (EquipmentSlot.CHEST) to arrayOf(equipmentTypeList[4]),
        (EquipmentSlot.LEGS) to arrayOf(equipmentTypeList[5]),
        (EquipmentSlot.FEET) to arrayOf(equipmentTypeList[6])
    )

    override fun condition(entity: LivingEntity?, lore: String, source: AttributeSource): Boolean {
        if (!lore.contains(equipmentType)) {
            return true
        }
        if (entity !is Player) {
            return true
        }
        val name = source.itemStack.getItemName()
        val extractedContentList = lore.fromFormatOrNull(equipmentType, regexes("condition-read-format-equipment-type"))
        val extractedContent = extractedContentList?.first() ?: return true
        // Splits on a fixed / rather than a configured separator.
        val values = extractedContent.split("/").map { it.replace(" ", "") }
        var condition = false
        // An item with no slot passes, but a slot missing from the map gets an empty array and
        // always fails.
        val type = equipments[source.slot ?: return true] ?: emptyArray()
        // Passes if any name accepted for the slot appears among the lore's types, e.g. a
        // main-hand item listing names 3 and 1 passes through name 1.
        for (value in type) {
            if (values.contains(value)) {
                condition = true
            }
        }
        if (!condition) {
            entity.sendLang("equipment_slot_type", name, extractedContent)
        }
        return condition
    }
}
