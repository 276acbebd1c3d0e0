/*
 * Decides how a player's shield block against an entity attack is handled, only when
 * Version.isAfter(v1_9) holds, using three config values read once when the object is first used.
 * shieldHandle reads the BLOCKING damage modifier and fires AttrShieldBlockEvent so listeners can
 * set offsetDamage or cancel. It then either rewrites the blocked amount directly or applies a
 * per-player cooldown keyed by the UUID string.
 */
package org.pelreren.ersha.tool

import io.izzel.taboolib.Version
import io.izzel.taboolib.module.locale.TLocale
import io.izzel.taboolib.util.Baffle.BaffleTime
import org.bukkit.Bukkit
import org.pelreren.ersha.tool.Tools.Tool
import org.bukkit.Material
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageModifier
import org.bukkit.inventory.EntityEquipment
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.event.AttrShieldBlockEvent

object HandleTools {
    /**
     * Indexes are fixed: 0 is enable, 1 is the right mode, 2 is the cooldown in seconds; the casts
     * below rely on this order and on these types.
     */
    private val options = arrayListOf(
            Tool.getData(AttributePlus.instance.attribute, "setting.options.mechanism.shield.enable", defaultValue = { true }),
            Tool.getData(AttributePlus.instance.attribute, "setting.options.mechanism.shield.right", defaultValue = { false }),
            Tool.getData(AttributePlus.instance.attribute, "setting.options.mechanism.shield.cd", defaultValue = { 10 }))
    /**
     * Converts seconds to milliseconds, so the default 10 gives 10000.
     */
    private val shieldCooling = BaffleTime((options[2] as Int) * 1000)
    fun shieldHandle(evt: EntityDamageByEntityEvent, entity: Entity, damage: Double): Boolean {
        if (Version.isAfter(Version.v1_9)) {
            if (options[0] as Boolean && entity is Player) {
                // A negative value means the shield absorbed part of the hit; the checks below act
                // only then.
                val block: Double = evt.getDamage(DamageModifier.BLOCKING)
                val event = AttrShieldBlockEvent(entity, damage)
                Bukkit.getPluginManager().callEvent(event)
                // In this mode no cooldown is consulted and the method always ends with false.
                if (options[1] as Boolean) {
                    if (block < 0) {
                        evt.setDamage(DamageModifier.BLOCKING, event.offsetDamage)
                    }
                } else {
                    val uuid = entity.uniqueId.toString()
                    if (block < 0) {
                        val equipment = entity.equipment
                        if (isShield(equipment)) {
                            // still on cooldown: notify the player and replace the blocked amount
                            if (!shieldCooling.hasNext(uuid, true)) {
                                if (!event.isCancelled) {
                                    TLocale.sendTo(entity, "mechanism_shield", shieldCooling.nextTime(uuid))
                                    evt.setDamage(DamageModifier.BLOCKING, event.offsetDamage)
                                }
                                // True only when a listener cancelled the event; otherwise the
                                // replaced blocked amount stands and false is returned.
                                return event.isCancelled
                            }
                            return true
                        }
                        // A block without a shield in either hand also yields true.
                        return true
                    }
                }
            }
        }
        // Reached on older versions, when disabled, for non-players, in right mode, or when
        // nothing was blocked.
        return false
    }

    private fun isShield(equipment: EntityEquipment): Boolean {
        return equipment.itemInOffHand.type == Material.SHIELD || equipment.itemInMainHand.type == Material.SHIELD
    }
}
