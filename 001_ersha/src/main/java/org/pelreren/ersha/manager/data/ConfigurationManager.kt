/*
 * Holds plugin settings read once from two Configuration objects and registers attribute
 * definitions against the main one. Every val is computed in declaration order while the object is
 * built, so later edits to either Configuration do not change them, and a value of the wrong type
 * makes the cast fail and the constructor throw. initAttribute is the only part that changes state
 * afterwards: it writes missing attribute entries into config and records each attribute's
 * settings in attributeMap.
 */
package org.pelreren.ersha.manager.data

import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.attribute.enums.AttributeType
import org.pelreren.ersha.taboolib.module.configuration.Configuration
import org.pelreren.ersha.tool.Tools.Tool

class ConfigurationManager(
    val config: Configuration,
    stats: Configuration
) {

    /**
     * Keyed by attribute placeholder; each array has seven slots in the order name, priority,
     * combatPower, formula, message, hologram, value, as filled by initAttribute. A repeated
     * placeholder replaces the earlier entry.
     */
    var attributeMap: MutableMap<String, Array<Any>> = mutableMapOf()
    /**
     * True only when the "options" entry of stats equals "BOOK"; any other text, including the
     * lambda's "GUI", gives false.
     */
    val book: Boolean =
        Tool.getData(stats, "options") { "GUI" } == "BOOK"
    /**
     * Casting to Number and then calling toLong accepts both whole and decimal entries; a decimal
     * such as 2.5 is truncated to 2.
     */
    val runtimeAttributeTime: Long =
        (Tool.getData(config, "attribute.options.runtimeAttributeTime") {
            ConfigurationManagerRuntimeAttributeTimeClosure()
        } as Number).toLong()
    val healthRestoreTime: Long =
        (Tool.getData(config, "attribute.options.healthRestoreTime") {
            ConfigurationManagerHealthRestoreTimeClosure()
        } as Number).toLong()
    val hologramMessage: Boolean =
        Tool.getData(config, "attribute.options.hologramMessage") {
            ConfigurationManagerHologramMessageClosure()
        } as Boolean
    /**
     * The lambda here yields 1.0, so an absent coefficient behaves as a neutral multiplier.
     */
    val defenseCoefficient: Double =
        (Tool.getData(config, "attribute.options.defenseCoefficient") {
            1.0
        } as Number).toDouble()
    val attackCoefficient: Double =
        (Tool.getData(config, "attribute.options.attackCoefficient") {
            1.0
        } as Number).toDouble()
    val shootEnable: Boolean =
        Tool.getData(config, "setting.options.mechanism.shoot.enable") {
            ConfigurationManagerShootEnableClosure()
        } as Boolean
    val forceSetting: Boolean =
        Tool.getData(config, "setting.options.mechanism.shoot.force") {
            ConfigurationManagerForceSettingClosure()
        } as Boolean
    val speedSetting: Double =
        (Tool.getData(config, "setting.options.mechanism.shoot.speed") {
            ConfigurationManagerSpeedSettingClosure()
        } as Number).toDouble()
    val spreadSetting: Double =
        (Tool.getData(config, "setting.options.mechanism.shoot.spread") {
            ConfigurationManagerSpreadSettingClosure()
        } as Number).toDouble()
    val throughSetting: Boolean =
        Tool.getData(config, "setting.options.mechanism.shoot.through.enable") {
            ConfigurationManagerThroughSettingClosure()
        } as Boolean
    /**
     * toInt truncates, so 3.9 becomes 3.
     */
    val throughAmount: Int =
        (Tool.getData(config, "setting.options.mechanism.shoot.through.amount") {
            ConfigurationManagerThroughAmountClosure()
        } as Number).toInt()
    val limitAttributeDescriptions: List<String> =
        Tool.getData(config, "setting.limit-attribute-descriptions") {
            ConfigurationManagerLimitAttributeDescriptionsClosure()
        } as List<String>
    val limitAttributeWorlds: List<String> =
        Tool.getData(config, "setting.limit-attribute-worlds") {
            ConfigurationManagerLimitAttributeWorldsClosure()
        } as List<String>
    val attributeNBTs: List<String> =
        Tool.getData(config, "setting.attribute-nbt-list") {
            mutableListOf<String>()
        } as List<String>
    /**
     * Entries are left as Any and read by position: index 0 is the originalMonster filter, index 1
     * the filter list.
     */
    val entityAttributeOptions: ArrayList<Any> =
        arrayListOf(
            Tool.getData(config, "setting.options.entityAttribute.filter.originalMonster") {
                ConfigurationManagerEntityAttributeOptionsClosure()
            },
            Tool.getData(config, "setting.options.entityAttribute.filter.list") {
                ConfigurationManagerEntityAttributeOptionsClosure2()
            }
        )
    /**
     * Three uncast entries by position: 0 enable, 1 string, 2 attribute.
     */
    val mythicMobsSummon: ArrayList<Any> =
        arrayListOf(
            Tool.getData(config, "setting.options.mechanism.summon.enable") {
                ConfigurationManagerMythicMobsSummonClosure()
            },
            Tool.getData(config, "setting.options.mechanism.summon.string") {
                ConfigurationManagerMythicMobsSummonClosure2()
            },
            Tool.getData(config, "setting.options.mechanism.summon.attribute") {
                ConfigurationManagerMythicMobsSummonClosure3()
            },
        )
    /**
     * Seven flags read by index: 0 defaultDamage, 1 accumulateDamage, 2 pluginDamage, 3
     * skillDamage, 4 skillLevel, 5 defaultArmor, 6 magicDamage. Reordering these entries changes
     * the meaning of every index.
     */
    val options: ArrayList<Boolean> =
        arrayListOf(
            Tool.getData(config, "setting.options.defaultDamage") {
                ConfigurationManagerOptionsClosure()
            } as Boolean,
            Tool.getData(config, "setting.options.mechanism.accumulateDamage") {
                ConfigurationManagerOptionsClosure2()
            } as Boolean,
            Tool.getData(config, "setting.options.pluginDamage") {
                ConfigurationManagerOptionsClosure3()
            } as Boolean,
            Tool.getData(config, "setting.options.skillDamage") {
                ConfigurationManagerOptionsClosure4()
            } as Boolean,
            Tool.getData(config, "setting.options.skillLevel") {
                ConfigurationManagerOptionsClosure5()
            } as Boolean,
            Tool.getData(config, "setting.options.defaultArmor") {
                ConfigurationManagerOptionsClosure6()
            } as Boolean,
            Tool.getData(config, "setting.options.magicDamage") {
                ConfigurationManagerOptionsClosure7()
            } as Boolean
        )
    /**
     * Index 0 is attack-attribute, index 1 defense-attribute.
     */
    val skillOptions: ArrayList<Boolean> =
        arrayListOf(
            Tool.getData(config, "setting.options.skill-options.attack-attribute") {
                ConfigurationManagerSkillOptionsClosure()
            } as Boolean,
            Tool.getData(config, "setting.options.skill-options.defense-attribute") {
                ConfigurationManagerSkillOptionsClosure2()
            } as Boolean
        )
    val skillProhibitAttribute: List<String> =
        Tool.getData(config, "setting.options.skill-options.prohibit-attribute") {
            ConfigurationManagerSkillProhibitAttributeClosure()
        } as List<String>
    /**
     * Five uncast entries by index: 0 left-click list, 1 remote list, 2 message-enable, 3
     * skill-damage-skip, 4 magic-damage-skip. The lambdas give lists containing "BOW" and true
     * flags.
     */
    val attackDetection: Array<Any> =
        arrayOf(
            Tool.getData(config, "setting.options.attackDetection.left-click") {
                arrayListOf("BOW")
            },
            Tool.getData(config, "setting.options.attackDetection.remote") {
                arrayListOf("BOW")
            },
            Tool.getData(config, "setting.options.attackDetection.message-enable") {
                true
            },
            Tool.getData(config, "setting.options.attackDetection.skill-damage-skip") {
                true
            },
            Tool.getData(config, "setting.options.attackDetection.magic-damage-skip") {
                true
            }
        )
    val levelLabelPlaceholder: String =
        Tool.getData(config, "setting.level-placeholder") {
            ConfigurationManagerLevelLabelPlaceholderClosure()
        } as String

    /**
     * Returns the seven-slot array for this attribute and stores it in attributeMap, writing
     * default entries into config on first sight.
     */
    fun initAttribute(attribute: SubAttribute): Array<Any> {
        // ATTACK and DEFENSE share one section; any other type falls to "other".
        val type = when (attribute.attributeType) {
            AttributeType.ATTACK -> "attackOrDefense"
            AttributeType.DEFENSE -> "attackOrDefense"
            AttributeType.UPDATE -> "update"
            AttributeType.RUNTIME -> "runtime"
            else -> "other"
        }
        // For an UPDATE attribute with placeholder "x", key becomes "attribute.key.update.x".
        val key = "attribute.key.$type.${attribute.placeholder}"
        val priority = "attribute.priority.$type.${attribute.placeholder}"
        val value = "attribute.value.$type.${attribute.placeholder}"
        val combatPower = "attribute.combatPower.$type.${attribute.placeholder}"
        // Formula, hologram and message paths omit the type segment, so two attributes of
        // different types with the same placeholder share them.
        val formula = "attribute.formula.${attribute.placeholder}"
        val hologram = "attribute.hologram.${attribute.placeholder}"
        val message = "attribute.message.${attribute.placeholder}"

        // A missing name entry marks the attribute as new; only then are defaults written, so
        // existing entries in config are never overwritten here.
        if (config.getString(key) == null) {
            config.set(key, attribute.attributeName)
            // Empty formula or hologram text is not written, leaving those paths absent.
            if (attribute.formulaText.isNotEmpty()) config.set(formula, attribute.formulaText)
            if (attribute.hologramText.isNotEmpty()) config.set(hologram, attribute.hologramText)
            // OTHER attributes get no priority entry, yet the else branch still reads that path
            // for them.
            if (attribute.attributeType != AttributeType.OTHER) config.set(priority, attribute.priority)
            config.set(value, attribute.attributeValue)
            config.set(combatPower, attribute.combatPower)
            if (attribute.message.isNotEmpty() && attribute.attributeType != AttributeType.OTHER) config.set(message, attribute.message)
            // On first registration the attribute's own values are stored directly rather than
            // read back from config.
            attributeMap[attribute.placeholder] = arrayOf(
                attribute.attributeName, attribute.priority, attribute.combatPower, attribute.formulaText,
                attribute.message, attribute.hologramText, attribute.attributeValue
            )
        } else {
            // Same slot order as the first branch; the type string is passed for each field except
            // value, which uses "all".
            attributeMap[attribute.placeholder] = arrayOf(
                Tool.getData(config, key, type, ConfigurationManagerInitAttributeClosure(attribute)),
                Tool.getData(config, priority, type, ConfigurationManagerInitAttributeClosure2(attribute)),
                Tool.getData(config, combatPower, type, ConfigurationManagerInitAttributeClosure3(attribute)),
                Tool.getData(config, formula, type, ConfigurationManagerInitAttributeClosure4(attribute)),
                config.getStringList(message),
                Tool.getData(config, hologram, type, ConfigurationManagerInitAttributeClosure5(attribute)),
                Tool.getData(config, value, "all", ConfigurationManagerInitAttributeClosure6(attribute))
            )
        }
        // The !! cannot fail because both branches have just assigned this key.
        return attributeMap[attribute.placeholder]!!
    }
}
