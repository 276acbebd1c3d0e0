/*
 * On each MythicMobs spawn, an async task reads the mob type's "attribute" list (or "Attribute" as
 * a fallback) and adds it to the living entity's attribute data as the "MythicMobs-Mob" source.
 * When summons are enabled and the mob has an owner, the owner's configured summon attributes are
 * scaled by the owner's summon intensity roll. They are then added as the "MythicMobs-Summon"
 * source, but only if the mob's display name contains the configured name. The summon settings are
 * read once, when the listener is constructed.
 */
package org.pelreren.ersha.listener.manager.listener

import io.lumine.xikage.mythicmobs.MythicMobs
import io.lumine.xikage.mythicmobs.api.bukkit.events.MythicMobSpawnEvent
import io.lumine.xikage.mythicmobs.mobs.ActiveMob
import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.tool.HandleTools
import org.pelreren.ersha.tool.Tools

class MythicMobListener : Listener {

    /**
     * Positions 0, 1 and 2 of the summon setting hold the enable flag, the name filter and the
     * attribute names.
     */
    private val summonAttribute = AttributePlus.configurationManager.mythicMobsSummon[2] as List<String>
    /**
     * Only the text "true", in any letter case, enables summons; any other value disables them.
     */
    private val summonEnable = AttributePlus.configurationManager.mythicMobsSummon[0].toString().toBoolean()
    private val summonMobName = AttributePlus.configurationManager.mythicMobsSummon[1].toString()

    @EventHandler
    fun update(evt: MythicMobSpawnEvent) {
        // Everything below runs on an async scheduler thread, not the server main thread.
        Bukkit.getScheduler().runTaskAsynchronously(AttributePlus.instance.plugin) {
            val config = evt.mobType.config
            val entity = evt.entity
            var list = config.getStringList("attribute")
            if (list.isEmpty()) list = config.getStringList("Attribute")
            if (entity is LivingEntity) {
                val data = AttributePlus.attributeManager.getAttributeData(evt.entity.uniqueId, entity)
                if (list.isNotEmpty()) AttributeAPI.addSourceAttribute(data, "MythicMobs-Mob", list, true)
                // Summon handling runs even when the mob type has no attribute list of its own.
                if (summonEnable && MythicMobs.inst().apiHelper.isMythicMob(entity.uniqueId)) {
                    val mythicMobInstance = MythicMobs.inst().apiHelper.getMythicMobInstance(evt.entity)
                    updateSummonAttribute(data, mythicMobInstance)
                }
            }
        }
    }

    private fun updateSummonAttribute(attributeData: AttributeData, mob: ActiveMob) {
        if (mob.owner.isPresent) {
            mob.displayName ?: return
            // Only the "§" markers are removed and their code letters stay, so "§aWolf" becomes
            // "aWolf", which still contains "Wolf".
            val displayName = mob.displayName.replace("§", "")
            if (!displayName.contains(summonMobName)) return
            val attribute = HashMap<String, Array<Number>>()
            val uuid = mob.owner.get()
            if (uuid != null) {
                // On versions with major <= 4, only an online player owner can be found; later
                // versions look up any entity.
                val entity: Entity? = if (MinecraftVersion.major <= 4) Bukkit.getPlayer(uuid) else Bukkit.getEntity(uuid)
                // A missing or non-living owner ends the method, and no summon source is added.
                val data = AttributePlus.attributeManager.getAttributeData(uuid, entity as? LivingEntity ?: return)
                val percentage = data.getRandomValue(AttributeName.SUMMON_INTENSITY.toDefaultName()).toDouble()
                // Attributes whose random roll on the owner is 0 or below are skipped.
                summonAttribute.filter {
                    data.getRandomValue(it).toDouble() > 0.0
                }.forEach {
                    attribute[it] = Tools.getPercentage(data.getAttributeValue(it), percentage)
                }
                // If no attribute passes the filter, an empty map is still added.
                AttributeAPI.addSourceAttribute(attributeData, "MythicMobs-Summon", attribute, true)
            }
        }
    }
}
