/*
 * Static helpers, exposed to scripts through @JvmStatic, for attribute data, registering
 * OTHER-type attributes, finding and damaging nearby living entities, evaluating placeholder text
 * as JavaScript, and per-entity cooldowns. Cooldowns live in two separate stores: a Baffle map for
 * attributeCooling and a CoolingManager for hasCooling and resetCooling, so a key must be checked
 * and reset through the same store.
 */
package org.pelreren.ersha.script

import javax.script.ScriptEngineManager
import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.Bukkit
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.attribute.enums.AttributeType
import org.pelreren.ersha.taboolib.common5.Baffle

object AttrScriptUtils {

    /**
     * Built on first use; getEngineByName returns null when no engine named JavaScript is
     * installed, which is why eval is called through ?. below.
     */
    private val engine by lazy {
        ScriptEngineManager().getEngineByName("JavaScript")
    }

    private val cooling = HashMap<String, Baffle.BaffleTime>()
    private val manager: CoolingManager = CoolingManager()

    @JvmStatic
    fun getAttrData(entity: LivingEntity): AttributeData {
        return AttributeAPI.getAttrData(entity)
    }

    @JvmStatic
    fun registerOtherAttribute(attributeName: String, combatPower: Double, placeholder: String) {
        object : SubAttribute(-1, combatPower, attributeName, AttributeType.OTHER, placeholder) {}.registerAttribute()
    }

    @JvmStatic
    fun getNearbyEntities(entity: LivingEntity, x: Double, y: Double, z: Double, self: Boolean): MutableList<LivingEntity> {
        return getNearbyEntities(entity, x, y, z, self, mutableListOf())
    }

    @JvmStatic
    fun getNearbyEntities(entity: LivingEntity, x: Double, y: Double, z: Double, self: Boolean, type: List<EntityType>): MutableList<LivingEntity> {
        // An empty type list accepts every living entity
        val entities = entity.getNearbyEntities(x, y, z).filter {
            if (type.isNotEmpty())
                type.contains(it.type)
            else
                it is LivingEntity
        }.toMutableList() as MutableList<LivingEntity>
        if (!self) {
            entities.remove(entity)
        }
        return entities
    }

    @JvmStatic
    fun damageEntity(damage: Double, entity: LivingEntity, killer: LivingEntity) {
        // runTask defers the damage to the main server thread on a later tick, so the entity's
        // health is still unchanged when this method returns.
        Bukkit.getScheduler()
            .runTask(AttributePlus.instance.plugin) { entity.damage(damage, killer) }
    }

    @JvmStatic
    fun isType(entity: LivingEntity, type: List<EntityType>): Boolean {
        return type.contains(entity.type)
    }

    @JvmStatic
    fun evalPlaceholderValue(player: LivingEntity, plan: String): Double {
        // Placeholders are substituted first and the resulting text is run as JavaScript, so a
        // plan that becomes "2 + 3" evaluates to 5; non-players, a null engine and results that
        // are neither Int nor Double all fall through to 0.0.
        if (player is Player) {
            val result = engine?.eval(PlaceholderAPI.setPlaceholders(player, plan))
            if (result is Int) {
                return result.toDouble()
            } else if (result is Double) {
                return result
            }
        }
        return 0.0
    }

    @JvmStatic
    fun attributeCooling(key: String, time: Int, entity: LivingEntity): Boolean {
        // Seconds become milliseconds (time 3 gives 3000); computeIfAbsent keeps the first Baffle
        // made for a key, so a later call with a different time for that key still uses the
        // original duration.
        val cd = cooling.computeIfAbsent(key) { Baffle.BaffleTime((1000 * time).toLong()) }
        return cd.hasNext(entity.uniqueId.toString(), true)
    }

    @JvmStatic
    fun hasCooling(key: String, entity: LivingEntity, time: Int): Boolean {
        // Because a time is passed, a check that passes also starts the next cooldown, so true
        // both allows the action and begins the next wait.
        return manager.hasNext(key, entity.uniqueId, time.toDouble())
    }

    @JvmStatic
    fun hasCooling(key: String, entity: LivingEntity, time: Double): Boolean {
        return manager.hasNext(key, entity.uniqueId, time)
    }

    @JvmStatic
    fun resetCooling(key: String, entity: LivingEntity) {
        manager.resetCooling(key, entity.uniqueId)
    }

}
