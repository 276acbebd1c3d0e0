/*
 * Holds the state of one damage exchange between an attacker and a target: a damage total for each
 * of the two entities, a temp-value map for each, and a shared tempValue map whose entries fill
 * message placeholders. init seeds the attacker's damage from the Bukkit event and works out
 * damageIntensity. handleAttackOrDefenseAttribute then runs the attack and defense attributes,
 * scales and floors the final damage, and fires AttrEntityAttackEvent. sendAttributeMessage reads
 * the attributeList built by a handle method, so it must come after one of them.
 * handleUpdateOrRuntimeAttribute reuses the handle for attributes that act on the target entity
 * alone.
 */
package org.pelreren.ersha.attribute

import org.bukkit.attribute.Attribute
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageModifier
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.api.event.AttrEntityAttackEvent
import org.pelreren.ersha.api.event.attribute.AttrAttributeMessageEvent
import org.pelreren.ersha.api.event.attribute.AttrAttributeTriggerEvent
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.attribute.enums.AttributeType
import org.pelreren.ersha.attribute.sub.attack.Attack
import org.pelreren.ersha.listener.manager.PluginHookManager
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion

@Suppress("MemberVisibilityCanBePrivate", "unused")
class AttributeHandle(
    private var attackerData: AttributeData,
    private var entityData: AttributeData
) : Cancellable {

    /**
     * Keyed by placeholder name; conversion reads it for message text and isAttrTrigger checks it
     * for keys.
     */
    @JvmField
    val tempValue = HashMap<String, Number>()
    /**
     * Rebuilt by each handle method as a LinkedHashMap, so triggers and messages follow the
     * manager's iteration order; reading it before any handle method throws.
     */
    lateinit var attributeList: HashMap<String, SubAttribute>
    private var cancelled: Boolean = false
    /**
     * When true, sendAttributeMessage skips messages from Attack attributes.
     */
    var replaceAttackMessage: Boolean = false


    var isProjectile = false
    var isSkillDamage = false

    /**
     * Percentage used for scaling when options[1] is on; it stays 100 unless init changes it.
     */
    var damageIntensity: Double = 100.0

    /**
     * Both entities are unwrapped with !!, so constructing the handle throws if either data has no
     * entity.
     */
    val attackerOrKiller: LivingEntity = attackerData.entity!!
    val entity: LivingEntity = entityData.entity!!
    /**
     * If attacker and target are the same entity, this map and the two below hold a single key,
     * and the second pair wins.
     */
    val attributeData = hashMapOf(
        attackerOrKiller.uniqueId to attackerData,
        entity.uniqueId to entityData
    )
    /**
     * Only these two UUIDs exist as keys; getDamage and updateDamage throw for any other entity.
     */
    private val damageData = hashMapOf(
        attackerOrKiller.uniqueId to 0.0,
        entity.uniqueId to 0.0
    )

    private val tempAttributeData = hashMapOf(
        attackerOrKiller.uniqueId to HashMap<String, Number>(),
        entity.uniqueId to HashMap<String, Number>()
    )


    /**
     * Must run before handleAttackOrDefenseAttribute, which reads the seeded damage and the
     * intensity.
     */
    fun init(evt: EntityDamageByEntityEvent, isProjectile: Boolean, isSkillDamage: Boolean): AttributeHandle {
        this.isProjectile = isProjectile
        this.isSkillDamage = isSkillDamage

        val baseDamage = evt.getDamage(DamageModifier.BASE)
        // With options[2] off, attacker damage starts as the event damage, and with options[0]
        // also off, base damage is then taken away (floored at 0). With options[2] on, it stays
        // 0.0.
        if (!(AttributePlus.configurationManager.options[2] as Boolean)) {
            setDamage(attackerOrKiller, evt.damage)
            if (!(AttributePlus.configurationManager.options[0] as Boolean)) {
                updateDamage(attackerOrKiller, -baseDamage)
            }
        }
        // Adds to an existing "attack" placeholder rather than overwriting it.
        updateTempValue(false, "attack", getDamage(attackerOrKiller))

        // Intensity is only computed for a player attacker when this version check passes;
        // otherwise it stays 100.
        if (MinecraftVersion.major >= 1) {
            if (attackerOrKiller is Player) {
                if (isProjectile) {
                    // A projectile scales base damage against 9, e.g. base 4.5 gives 50, and the
                    // result is capped at 100.
                    damageIntensity = (baseDamage / 9 * 100).coerceAtMost(100.0)
                } else if (attackerOrKiller.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE) != null) {
                    // Melee divides base damage by the attack attribute value, e.g. 3 / 6 × 100 =
                    // 50; if the attribute is missing, intensity stays 100.
                    damageIntensity = baseDamage / attackerOrKiller.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE)!!.value * 100
                }
                // 计算攻击者积蓄加成与被攻击者积蓄削弱
                damageIntensity += attackerData.getRandomValue(AttributeName.ACCUMULATE_ADDITION.toServerName()).toDouble()
                damageIntensity -= entityData.getRandomValue(AttributeName.ACCUMULATE_DISTURB.toServerName()).toDouble()
                // Capped after both adjustments, e.g. 90 + 20 − 5 = 105 becomes 100.
                damageIntensity = damageIntensity.coerceAtMost(100.0)
            }
        }

        return this
    }

    fun handleAttackOrDefenseAttribute(): AttributeHandle {
        // 攻击属性开关
        var attackAttribute = true
        // 防御属性开关
        var defenseAttribute = true
        // For skill damage, the first and last entries of skillOptions decide whether attack and
        // defense attributes run.
        if (isSkillDamage) {
            attackAttribute = AttributePlus.configurationManager.skillOptions.first() as Boolean
            defenseAttribute = AttributePlus.configurationManager.skillOptions.last() as Boolean
        }

        attributeList = AttributePlus.attributeManager.attributeList.values
            .filter {
                if (isSkillDamage && AttributePlus.configurationManager.skillProhibitAttribute.contains(it.attributeName)) {
                    return@filter false
                }
                return@filter (attackAttribute && it.attributeType == AttributeType.ATTACK) || (defenseAttribute && it.attributeType == AttributeType.DEFENSE)
            }
            .map { it.clone() }
            .filter {
                // init receives this handle before filter; attack attributes are filtered against
                // the attacker, defense attributes against the target, and a false result drops
                // the clone.
                it.init(this)
                it.filter(if (it.attributeType == AttributeType.ATTACK) attackerOrKiller else entity)
            }
            .associateByTo(LinkedHashMap()) { it.attributeName }
        attributeList.values.forEach { attribute ->
            AttrAttributeTriggerEvent.Before(attribute, attribute.attributeType, this).callEvent()
                .apply {
                    // Skips only this attribute, but once the handle is cancelled, every remaining
                    // attribute is skipped too.
                    if (this.isCancelled || this@AttributeHandle.isCancelled) {
                        return@forEach
                    }
                }
            if (attribute.attributeType == AttributeType.ATTACK) {
                // Runs unless the attacker's temp value for this attribute is -1; unset keys read
                // as 0.0 and therefore run.
                if (getTempAttributeValue(attackerOrKiller, attribute.attributeName) != -1) {
                    attribute.trigger = attribute.runAttack(attackerOrKiller, entity, this)
                }
            } else {
                if (getTempAttributeValue(entity, attribute.attributeName) != -1) {
                    attribute.trigger = attribute.runDefense(entity, attackerOrKiller, this)
                }
            }
            // The After event fires even when the -1 check kept the attribute from running.
            AttrAttributeTriggerEvent.After(attribute, attribute.attributeType, this).call()
            attribute.replaceAttackMessage()
        }

        // With options[1] on, damage is scaled by intensity, e.g. 20 at 50 gives 10; either branch
        // floors it at 0.
        val damage: Double = if (AttributePlus.configurationManager.options[1] as Boolean) {
            (getDamage(attackerOrKiller) * damageIntensity / 100.0).coerceAtLeast(0.0)
        } else {
            getDamage(attackerOrKiller).coerceAtLeast(0.0)
        }
        setDamage(attackerOrKiller, damage)
        this.updateTempValue(false, "attackerDamage", damage)
        this.updateTempValue(false, "entityDamage", getDamage(entity))

        // Listeners can cancel the handle, but a handle that is already cancelled never becomes
        // uncancelled here.
        AttrEntityAttackEvent(this, attackerOrKiller, entity).callEvent()
            .apply {
                if (!this@AttributeHandle.isCancelled) {
                    this@AttributeHandle.isCancelled = isCancelled
                }
            }
        return this
    }

    /**
     * Selects attributes by type and asynchronous flag and runs them on the target entity only; no
     * damage is computed.
     */
    fun handleUpdateOrRuntimeAttribute(type: AttributeType, isAsynchronous: Boolean) {
        attributeList = AttributePlus.attributeManager.attributeList.values
            .filter { it.attributeType == type && it.asynchronous == isAsynchronous }
            .map { it.clone() }
            .filter {
                it.init(this)
                it.filter(this.entity)
            }
            .associateByTo(LinkedHashMap()) { it.attributeName }
        attributeList.values.forEach {
            if (getTempAttributeValue(entity, it.attributeName) != -1) {
                try {
                    AttrAttributeTriggerEvent.Before(it, it.attributeType, this).callEvent().apply {
                        // A cancelled Before event skips only this attribute.
                        if (isCancelled) {
                            return@forEach
                        }
                    }

                    it.trigger = it.run(entity, this)
                    AttrAttributeTriggerEvent.After(it, it.attributeType, this).callEvent()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    println(Unit)
                    console().sendMessage("${entity.name} 触发 ${it.attributeName} 属性时发生错误")
                }
            }
        }
    }

    /**
     * Runs the named UPDATE or RUNTIME attributes that have syncUpdate set, without the -1 check,
     * without trigger events, and without recording trigger.
     */
    @Deprecated("你不应该调用该方法")
    fun handleSyncUpdateAttribute(attributeNames: List<String>) {
        val attributes = AttributePlus.attributeManager.attributeNameList
            .filter { attributeNames.contains(it.key) && it.value.syncUpdate && (it.value.attributeType == AttributeType.UPDATE || it.value.attributeType == AttributeType.RUNTIME) }
            .values
            .map { it.clone() }
            .filter {
                it.init(this)
                it.filter(entity)
            }
            .associateByTo(LinkedHashMap()) { it.attributeName }
        attributes.forEach { name, it ->
            try {
                it.init(this)
                it.filter(entity)
                it.run(entity, this)
            } catch (e: NullPointerException) {
                console().sendMessage("${entity.name} 触发 $name 属性时发生错误")
            }
        }
    }


    /**
     * Sends the hologram only when the hook is active and the attacker is a player. Triggered
     * non-Attack attributes always send their messages; Attack messages are sent only if they are
     * not replaced and the handle is not cancelled.
     */
    fun sendAttributeMessage() {
        if (PluginHookManager.HOLOGRAM && attackerOrKiller is Player) {
            AttributeHologram.builder(this).send(attackerOrKiller, entity)
        }

        for (attribute in this.attributeList.values) {
            if (!attribute.trigger) {
                continue
            }
            if (attribute !is Attack) {
                this.sendMessage(attribute)
                continue
            }
            if (!replaceAttackMessage) {
                if (!this.isCancelled) {
                    this.sendMessage(attribute)
                }
            }
        }
    }

    /**
     * init=true overwrites; otherwise a value is added to an existing entry, e.g. 5 plus 3 stores
     * 8.0 and returns 3. The argument is returned, not the total.
     */
    fun updateTempValue(init: Boolean, attribute: String, value: Number): Number {
        if (tempValue.containsKey(attribute) && !init) {
            val current = tempValue.getOrDefault(attribute, 0.0)
            tempValue[attribute] = current.toDouble() + value.toDouble()
        } else {
            tempValue[attribute] = value
        }
        return value
    }

    /**
     * setState overwrites, otherwise values are summed like updateTempValue; throws for an entity
     * outside this handle.
     */
    fun updateTempAttributeValue(target: LivingEntity, attribute: String, value: Number, setState: Boolean = false): Number {
        val data = tempAttributeData[target.uniqueId]!!
        if (setState) {
            data[attribute] = value
        } else {
            if (data.containsKey(attribute)) {
                val current = data.getOrDefault(attribute, 0.0)
                data[attribute] = current.toDouble() + value.toDouble()
            } else {
                data[attribute] = value
            }
        }
        return value
    }

    /**
     * Reads 0.0 for an unknown entity or key.
     */
    fun getTempAttributeValue(target: LivingEntity, attribute: String): Number {
        return tempAttributeData[target.uniqueId]?.getOrDefault(attribute, 0.0) ?: 0.0
    }

    fun containsTempAttributeKey(target: LivingEntity, attribute: String): Boolean {
        return tempAttributeData[target.uniqueId]?.containsKey(attribute) ?: false
    }


    /**
     * Message index 0 goes to the attacker and index 1 to the target, each only if that entity is
     * a player; the text "X" turns a side off, and listeners may cancel or change the message.
     */
    private fun sendMessage(attribute: SubAttribute) {
        if (attackerOrKiller is Player) {
            if (attribute.message.isNotEmpty() && attribute.message[0] != "X") {
                AttrAttributeMessageEvent(attackerOrKiller, conversion(attribute.message[0]), false)
                    .apply {
                        call()
                        if (!cancel) this@AttributeHandle.attackerOrKiller.sendMessage(message)
                    }
            }
        }

        if (entity is Player && attribute.message.size > 1 && attribute.message[1] != "X") {
            AttrAttributeMessageEvent(attackerOrKiller, conversion(attribute.message[1]), false)
                .apply {
                    call()
                    if (!cancel) this@AttributeHandle.entity.sendMessage(message)
                }
        }
    }


    fun conversion(string: String): String {
        return string.conversion()
    }

    @JvmName("conversion_j")
    private fun String.conversion(): String {
        var message = this
        // Text before each "}" is taken as a key, e.g. "Hit {entityB} for {attack}" yields "Hit ",
        // "entityB" and "attack"; the first has no braces in the message, so its replace changes
        // nothing.
        this.split("{").forEach {
            val key = it.split("}")[0]
            val v = when (key) {
                "entityA" -> attackerOrKiller.name
                "entityB" -> entity.name
                else -> {
                    // Numbers are formatted to two decimals, e.g. 12.345 becomes "12.35"; a key
                    // that is missing becomes "0".
                    tempValue[key]?.let { number -> String.format("%.2f", number.toDouble()) } ?: "0"
                }
            }
            message = message.replace("{$key}", v ?: "§c[变量 $key 不存在]", false)
        }
        // After substitution, & is turned into the § colour-code prefix.
        return message.replace("&", "§", false)
    }

    /**
     * Adds to the current total and floors at 0, e.g. 5 + (−8) gives 0.
     */
    fun updateDamage(livingEntity: LivingEntity, value: Double) {
        val damage = (damageData[livingEntity.uniqueId]!! + value).coerceAtLeast(0.0)
        damageData[livingEntity.uniqueId] = damage
    }

    /**
     * Unlike updateDamage, this does not floor the value.
     */
    fun setDamage(livingEntity: LivingEntity, value: Double): AttributeHandle {
        damageData[livingEntity.uniqueId] = value
        return this
    }

    fun getDamage(livingEntity: LivingEntity): Double {
        return damageData[livingEntity.uniqueId]!!
    }


    /**
     * An attribute counts as triggered when its placeholder key is present in tempValue, whatever
     * its value.
     */
    fun isAttrTrigger(placeholder: String): Boolean {
        return tempValue.containsKey(placeholder)
    }

    /**
     * Converts the name with toPlaceholder and then checks tempValue.
     */
    fun isAttrTriggerFormServer(attributeServerName: String): Boolean {
        return isAttrTrigger(attributeServerName.toPlaceholder())
    }

    fun isAttrTriggerFormDefault(attributeDefaultName: String): Boolean {
        return isAttrTrigger(attributeDefaultName.toPlaceholder())
    }

    /**
     * A missing placeholder reads as 0.0.
     */
    fun getAttrTriggerValue(placeholder: String): Double {
        return tempValue[placeholder]?.toDouble() ?: 0.0
    }

    fun getAttrTriggerValueFromServer(attributeServerName: String): Double {
        return getAttrTriggerValue(attributeServerName.toPlaceholder())
    }

    fun getAttrTriggerValueFromDefault(attributeDefaultName: String): Double {
        return getAttrTriggerValue(attributeDefaultName.toPlaceholder())
    }


    /**
     * Cancellation state comes from AttrEntityAttackEvent listeners or direct setCancelled calls;
     * it suppresses later attack triggers and Attack messages.
     */
    override fun isCancelled(): Boolean {
        return cancelled
    }

    override fun setCancelled(cancelled: Boolean) {
        this.cancelled = cancelled
    }

}
