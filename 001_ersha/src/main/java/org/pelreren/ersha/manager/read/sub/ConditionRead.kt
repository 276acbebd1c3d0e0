/*
 * Gates lore lines for players on one of three keyword conditions: a minimum level, a permission,
 * or an equipment slot type. The first configured keyword found in the line selects the test. The
 * text after that keyword is checked, and on failure the player gets a localized message and the
 * method returns false. Non-players and lines with no keyword always pass. All keywords and slot
 * type names come from configuration at construction.
 */
package org.pelreren.ersha.manager.read.sub

import com.sucy.skill.SkillAPI
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.inventory.EquipmentSlot
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.annotations.AutoIncreaseKey
import org.pelreren.ersha.api.annotations.AutoRegister
import org.pelreren.ersha.api.component.DescriptionRead
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.listener.manager.PluginHookManager
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.module.lang.asLangText
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.taboolib.platform.util.sendLang

@AutoRegister
class ConditionRead : DescriptionRead(
    DescriptionRead.ReadPriority.BEFORE,
    DescriptionRead.AttributeReadType.BOOLEAN,
    true
) {

    private val config = AttributePlus.configurationManager.config
    private val equipmentTypeList = config.getStringList("setting.equipmentType.list")
    private var permissionSplit: String = config.getString("setting.permission.split")!!

    @AutoIncreaseKey
    var level: String = config.getString("setting.level")!!

    @AutoIncreaseKey
    var permission: String = config.getString("setting.permission.key")!!

    @AutoIncreaseKey
    var equipmentTypeKey: String = config.getString("setting.equipmentType.lore")!!

    /**
     * The order matters: matched[0] is the first keyword in this order that the lore contains, and
     * the when branches compare against these positions.
     */
    private val list = arrayOf(level, permission, equipmentTypeKey)
    /**
     * Entry 0 is shared by both hands, entries 1 and 2 are the main and off hand, and 3 to 6 are
     * the armor slots, so at least seven entries are required. Below major 1, the off-hand pair
     * reuses the HAND key and overrides the first pair, so HAND maps to entries 0 and 2.
     */
    private var equipmentType = mutableMapOf<EquipmentSlot, Array<String>>(
        EquipmentSlot.HAND to arrayOf(equipmentTypeList[0], equipmentTypeList[1]),
        (if (MinecraftVersion.major >= 1) EquipmentSlot.OFF_HAND else EquipmentSlot.HAND) to arrayOf(equipmentTypeList[0], equipmentTypeList[2]),
        EquipmentSlot.HEAD to arrayOf(equipmentTypeList[3]),
        EquipmentSlot.CHEST to arrayOf(equipmentTypeList[4]),
        EquipmentSlot.LEGS to arrayOf(equipmentTypeList[5]),
        EquipmentSlot.FEET to arrayOf(equipmentTypeList[6])
    )

    override fun condition(entity: LivingEntity?, lore: String, source: AttributeSource): Boolean {
        if (entity is Player) {
            val matched = list.filter { lore.contains(it) }
            if (!matched.isNullOrEmpty()) {
                // Example: with keyword "Level", the line "Level: 10  Sharp" gives ": 10  Sharp",
                // then ": 10" after cutting at the double space, then "10" after removing colons
                // and spaces.
                val value = lore.split(matched[0])[1]
                    .split("  ")[0]
                    .replace("[: ]".toRegex(), "")
                var why: String? = null
                val condition: Boolean = when (matched[0]) {
                    // 等级
                    list[0] -> {
                        val level = when {
                            // If the SkillAPI level flag is set but SkillAPI itself is not, the
                            // level is 0, so any positive requirement fails.
                            PluginHookManager.SKILL_API_LEVEL -> {
                                if (PluginHookManager.SKILL_API) SkillAPI.getPlayerData(entity).mainClass.level else 0
                            }
                            else -> entity.level
                        }
                        (level >= value.toIntValue()).apply {
                            if (!this) why = console().asLangText("equipment_level", value.toIntValue())
                        }
                    }
                    // 权限
                    list[1] -> {
                        // For example, "vip|admin" with split "|" passes on any of vip, ap.vip,
                        // admin or ap.admin.
                        val list = if (value.contains(permissionSplit)) value.split(permissionSplit)
                        else arrayListOf(value)
                        list.any {
                            entity.hasPermission(it) || entity.hasPermission("ap.$it")
                        }.apply {
                            if (!this) why = console().asLangText("equipment_permission", value)
                        }
                    }
                    // 槽位
                    list[2] -> {
                        // A source with no slot passes at once, with no message.
                        if (source.slot == null) return true
                        // A slot that is not a key in the map throws a NullPointerException here.
                        val types = equipmentType[source.slot]!!
                        types.any { value.contains(it) }
                            .apply { if (!this) why = console().asLangText("equipment_slot", value) }
                    }
                    else -> true
                }
                // Every failing branch sets why, so each false result also sends the message.
                if (!condition && why != null) entity.sendLang("equipment_condition", why!!)
                return condition
            }
        }
        return true
    }

    /**
     * The first run of digits is taken, so "Lv.10" gives 10, "-5" gives 5 and a range "2-6" its
     * lower bound 2. Text with no digits, or digits beyond Int range, throws NumberFormatException.
     */
    private fun String.toIntValue(): Int = "[0-9]+".toRegex().find(this)?.value.orEmpty().toInt()


}
