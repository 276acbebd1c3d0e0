/*
 * Defines the attribute kinds the plugin recognises. Each constant resolves its names in a chain:
 * its lowercased enum name is looked up as a language key, and that localized text is then used as
 * the key into the attribute manager's tables.
 */
package org.pelreren.ersha.api.enums

import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.module.lang.asLangText

enum class AttributeName {

    ATTACK,
    PVP_ATTACK,
    PVE_ATTACK,
    ATTACK_ADDITION,
    ACCUMULATE_ADDITION,
    ACCUMULATE_DISTURB,
    DEFENSE,
    PVP_DEFENSE,
    PVE_DEFENSE,
    HEALTH,
    HEALTH_ADDITION,
    ARMOR,
    RESTORE,
    RESTORE_RATIO,
    CRIT,
    CRIT_RATE,
    CRIT_DAMAGE_RESIST,
    CRIT_RESIST,
    CRIT_DODGE,
    VAMPIRE,
    VAMPIRE_RATE,
    VAMPIRE_RESIST,
    VAMPIRE_DODGE,
    REFLECTION,
    REFLECTION_RATE,
    FIRE,
    FIRE_DAMAGE,
    DODGE,
    HIT,
    FROZEN,
    FROZEN_INTENSITY,
    MOVING,
    EXP_ADDITION,
    LIGHTNING,
    LIGHTNING_DAMAGE,
    REAL_ATTACK,
    SUNDER_ARMOR,
    SEE_THROUGH,
    SUMMON_INTENSITY,
    SHOOT_SPEED,
    SHOOT_SPREAD,
    SHOOT_THROUGH,
    BREAK_SHIELD,
    SHIELD_BLOCK,
    REMOTE_IMMUNE;

    /**
     * The key is the lowercased constant name, e.g. CRIT_RATE becomes "crit_rate", resolved
     * against the console's language file.
     */
    fun toDefaultName(): String =
        console().asLangText(name.lowercase())

    /**
     * Maps the localized default name to the server's key via the manager's defaultKey lookup.
     */
    fun toServerName(): String =
        AttributePlus.attributeManager.defaultKey.get(toDefaultName()).toString()

    /**
     * Takes element 1 of the attribute's data entry; `!!` throws if the default name has no entry.
     */
    fun toPlaceholder(): String =
        AttributePlus.attributeManager.attributeData[toDefaultName()]!![1].toString()

}
