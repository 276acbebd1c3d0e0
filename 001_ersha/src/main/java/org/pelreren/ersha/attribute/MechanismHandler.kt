package org.pelreren.ersha.attribute

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.inventory.EntityEquipment
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.event.AttrShieldBlockEvent
import org.pelreren.ersha.taboolib.common5.Baffle
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.taboolib.platform.util.sendLang
import org.pelreren.ersha.tool.Tools
import org.pelreren.ersha.tool.nms.NMSTools

/**
 * Applies shield-block damage reduction for players, based on a per-player cooldown and three
 * settings read once at initialisation.
 */
object MechanismHandler : NMSTools() {

    /**
     * Settings kept by position: 0 is the enable flag, 1 is the "right" mode flag and 2 is the
     * cooldown in seconds; later code casts by these indexes.
     */
    private lateinit var options: ArrayList<Any>

    private lateinit var shieldCooling: Baffle.BaffleTime

    init {
        options = arrayListOf(
            Tools.Tool.getData(AttributePlus.instance.attribute, "setting.options.mechanism.shield.enable") { true },
            Tools.Tool.getData(AttributePlus.instance.attribute, "setting.options.mechanism.shield.right") { false },
            Tools.Tool.getData(AttributePlus.instance.attribute, "setting.options.mechanism.shield.cd") { 10 }
        )
        // Converts the cooldown from seconds to milliseconds, so the default 10 gives 10000.
        shieldCooling = Baffle.BaffleTime((options[2] as Int) * 1000)
    }

    fun shieldHandle(evt: EntityDamageByEntityEvent, attacker: LivingEntity, entity: LivingEntity, damage: Double, handle: AttributeHandle): Boolean {
        // Only players are handled; every early exit returns false.
        if (MinecraftVersion.major < 1 || !(options[0] as Boolean) || entity !is Player) return false
        // This modifier is negative only while the player is blocking, which is what the `< 0`
        // checks test.
        val shieldDamage = evt.getDamage(EntityDamageEvent.DamageModifier.BLOCKING)
        val shieldEvt = AttrShieldBlockEvent(entity, damage)
        Bukkit.getPluginManager().callEvent(shieldEvt)
        // Read after `callEvent`, so any listener's change to `offsetDamage` is what gets applied.
        val shieldBlock = shieldEvt.offsetDamage
        handle.updateTempValue(true, "shield_block", shieldBlock)
        // In this mode, blocking reduces damage with no shield or cooldown check, and the result
        // is always false.
        if (options[1] as Boolean) {
            if (shieldDamage < 0) {
                // Replaces the vanilla block amount; a `shieldBlock` of 4 gives a modifier of -4.
                evt.setDamage(EntityDamageEvent.DamageModifier.BLOCKING, -shieldBlock)
                handle.updateTempValue(true, "attackerDamage", handle.getDamage(attacker) - shieldBlock)
                handle.updateTempValue(false, "defense", shieldBlock)
            }
        } else {
            val uuid = entity.uniqueId.toString()
            if (shieldDamage < 0) {
                // Proceeds only with a shield in either hand and when `hasNext` returns false for
                // this player's id.
                if (isShield(entity.equipment) && !shieldCooling.hasNext(uuid, true)) {
                    val cancelled = shieldEvt.isCancelled
                    if (!cancelled) {
                        entity.sendLang("mechanism_shield", shieldCooling.nextTime(uuid))
                        evt.setDamage(EntityDamageEvent.DamageModifier.BLOCKING, -shieldBlock)
                        handle.updateTempValue(true, "attackerDamage", handle.getDamage(attacker) - shieldBlock)
                        handle.updateTempValue(false, "defense", shieldBlock)
                    }
                    // Returns whether a listener cancelled the block event.
                    return cancelled
                }
                // blocking without a shield in hand, or while the shield is cooling down
                return true
            }
        }
        // Reached when the player is not blocking, or in "right" mode.
        return false
    }

    private fun isShield(equipment: EntityEquipment): Boolean {
        return equipment.itemInOffHand.type == Material.SHIELD || equipment.itemInMainHand.type == Material.SHIELD
    }
}
