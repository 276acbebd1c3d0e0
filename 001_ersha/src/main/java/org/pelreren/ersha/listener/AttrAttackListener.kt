/*
 * Adjusts entity-versus-entity combat damage and bow shots using entity attribute data. The attack
 * handler filters out cancelled, custom-cause and fall damage and, when the Magic or SkillAPI
 * hooks are on, damage those plugins are dealing. It then resolves the real attacker and its held
 * item through getAttacker, checks that item against configured type lists, and passes both
 * entities' attribute data through AttributeHandle. The resulting damage, reflected damage and
 * shield handling are applied in that order. Bow shots are wrapped in a custom event whose speed
 * and spread are written back to the arrow.
 */
package org.pelreren.ersha.listener

import com.elmakers.mine.bukkit.utility.CompatibilityUtils
import com.sucy.skill.api.skills.Skill
import org.bukkit.command.CommandSender
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.entity.Projectile
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityShootBowEvent
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.event.AttrShootBowEvent
import org.pelreren.ersha.attribute.AttributeHandle
import org.pelreren.ersha.attribute.MechanismHandler
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.listener.manager.PluginHookManager
import org.pelreren.ersha.manager.data.Data
import org.pelreren.ersha.taboolib.common.platform.event.EventPriority
import org.pelreren.ersha.taboolib.common.platform.event.SubscribeEvent
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.taboolib.platform.util.sendLang

object AttrAttackListener {
    
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun attack(evt: EntityDamageByEntityEvent) {
        // Bails out before any attribute lookup, so other plugins' cancellations and CUSTOM-cause
        // damage are left untouched.
        if (evt.isCancelled || (evt.cause == EntityDamageEvent.DamageCause.CUSTOM)) {
            return
        }
        if (evt.cause == EntityDamageEvent.DamageCause.FALL) {
            return
        }
        var attackerData: AttributeData? = null
        var entityData: AttributeData? = null
        var skill = false
        // When the hook's damage option is off, hooked damage is skipped entirely; otherwise
        // attackDetection[4] (Magic) or [3] (SkillAPI) decides whether it counts as skill damage.
        // A true value bypasses the item check. SkillAPI runs second, so if both report damage,
        // its setting is the one kept.
        if (PluginHookManager.MAGIC) {
            if (!PluginHookManager.MAGIC_DAMAGE) {
                if (CompatibilityUtils.isDamaging()) {
                    return
                }
            }
            if (CompatibilityUtils.isDamaging()) {
                skill = AttributePlus.configurationManager.attackDetection[4] as Boolean
            }
        }
        if (PluginHookManager.SKILL_API) {
            if (!PluginHookManager.SKILL_API_DAMAGE) {
                if (Skill.isSkillDamage()) {
                    return
                }
            }
            if (Skill.isSkillDamage()) {
                skill = AttributePlus.configurationManager.attackDetection[3] as Boolean
            }
        }
        val damager = evt.damager
        val attacker = getAttacker(damager)
        val projectile = attacker.value.value
        val attackerEntity = attacker.key as? LivingEntity
        val defender = getEntity(evt.entity)
        // Both sides must be living and alive, and snowball hits are ignored; a false item check
        // leaves vanilla damage unchanged.
        if (attackerEntity != null && defender != null && !attackerEntity.isDead && !defender.isDead && evt.damager.type != EntityType.SNOWBALL && (skill || attackItemDetection(attacker.value.key, attacker.key, projectile))) {
            attackerData = AttributePlus.attributeManager.getAttributeData(attackerEntity.uniqueId, attackerEntity)
            entityData = AttributePlus.attributeManager.getAttributeData(defender.uniqueId, defender)
            val handler = AttributeHandle(attackerData, entityData).init(evt, projectile, skill).handleAttackOrDefenseAttribute()
            // A cancelled result still sends the handler's messages but applies no damage,
            // reflection or shield logic.
            evt.isCancelled = handler.isCancelled()
            if (evt.isCancelled) {
                handler.sendAttributeMessage()
                return
            }
            // getDamage(attacker) is the damage the attacker deals, which replaces the event
            // damage.
            val finalDamage = handler.getDamage(attackerEntity)
            evt.damage = finalDamage
            // A positive getDamage(defender) is dealt back to the attacker with the defender as
            // the source; the check skips the case where an entity hits itself.
            if (handler.getDamage(defender) > 0 && attackerEntity != defender) {
                attackerEntity.damage(handler.getDamage(defender), defender)
            }
            // Messages are sent only when shieldHandle returns false.
            val shieldResult = MechanismHandler.shieldHandle(evt, attackerEntity, defender, evt.damage, handler)
            if (!shieldResult) {
                handler.sendAttributeMessage()
            }
        }
    }
    
    @SubscribeEvent
    fun shootBow(evt: EntityShootBowEvent) {
        if (AttributePlus.configurationManager.shootEnable) {
            try {
                // The wrapper event is fired first so other listeners can cancel it or change
                // speed and spread before autoHandle and the arrow update run. A negative spread
                // is clamped to 0.
                val shootBowEvent = AttrShootBowEvent(evt)
                shootBowEvent.call()
                if (!shootBowEvent.isCancelled) {
                    shootBowEvent.autoHandle()
                    val speed = shootBowEvent.speed
                    val offset = shootBowEvent.spread.coerceAtLeast(0F)
                    MechanismHandler.updateArrowSpeed(shootBowEvent.arrow, speed, offset)
                }
            } catch (ex: Exception) {
                console().sendMessage("[AttributePlus] " + evt.getEntity().getName() + " 发出异常箭矢 " + evt.getProjectile().getType())
            }
            
        }
    }
    
    private fun getEntity(entity: Entity): LivingEntity? {
        // With major at or below 1 every living entity counts; above that, armor stands are
        // excluded and produce null.
        return if (MinecraftVersion.major <= 1) {
            entity as? LivingEntity
        } else {
            if (entity is LivingEntity && entity !is ArmorStand) {
                entity
            } else null
        }
    }
    
    /**
     * Returns (attacker, (held item, fired-by-projectile)). For a projectile with a living
     * shooter, the attacker is the shooter and the item is whatever the shooter holds at hit time.
     * Any other non-living damager gives a null item and false.
     */
    private fun getAttacker(entity: Entity): Data<Entity, Data<ItemStack?, Boolean>> {
        var itemStack: ItemStack? = null
        return if (entity is Projectile && entity.shooter is LivingEntity) {
            itemStack = getMainItemStack(entity.shooter as LivingEntity)
            Data(entity.shooter as LivingEntity, Data(itemStack, true))
        } else if (entity is LivingEntity) {
            itemStack = getMainItemStack(entity)
            Data(entity, Data(itemStack, false))
        } else Data(entity, Data(itemStack, false))
    }
    
    /**
     * Only players holding an item are checked; everything else passes. Projectile hits must use a
     * type in list attackDetection[1], while melee hits are blocked if the type is in list
     * attackDetection[0]. attackDetection[2] controls whether the player is told why.
     */
    private fun attackItemDetection(itemStack: ItemStack?, entity: Entity, projectile: Boolean): Boolean {
        if (itemStack != null && entity is Player) {
            val broadcastMessage = AttributePlus.configurationManager.attackDetection[2] as Boolean
            val type: String = type(itemStack)
            if (projectile) {
                val remote = AttributePlus.configurationManager.attackDetection[1] as List<String>
                if (!remote.contains(type)) {
                    if (broadcastMessage) {
                        (entity as CommandSender).sendLang("attack_item_remote", type)
                    }
                    return false
                }
            } else {
                val left = AttributePlus.configurationManager.attackDetection[0] as List<String>
                if (left.contains(type)) {
                    if (broadcastMessage) {
                        (entity as CommandSender).sendLang("attack_item_left", type)
                    }
                    return false
                }
            }
        }
        return true
    }
    
    private fun type(itemStack: ItemStack): String {
        var type: String = if (itemStack.hasItemMeta()) {
            // Takes the text between "meta-type=" and the next comma in the meta's string form;
            // for example "...meta-type=SKULL, ..." gives "SKULL". Items without meta give "AIR",
            // and an UNSPECIFIC meta type falls back to the material name.
            itemStack.getItemMeta().toString().split("meta-type=").get(1).split(",").get(0)
        } else "AIR"
        if ("UNSPECIFIC" == type) {
            type = itemStack.getType().name
        }
        return type
    }
    
    private fun getMainItemStack(entity: LivingEntity): ItemStack {
        // Uses the main-hand getter when major is at least 1, otherwise the single-hand getter.
        return if (MinecraftVersion.major >= 1) {
            entity.getEquipment().getItemInMainHand()
        } else {
            entity.getEquipment().getItemInHand()
        }
    }
}
