/*
 * Connects MythicMobs 4.x to the attribute system. It registers the attack mechanic under three
 * names. On spawn, it adds the mob config's attribute list as a "MythicMobs-Mob" source. When
 * summons are enabled, an owned mob with a matching name also gets a "MythicMobs-Summon" source
 * scaled from its owner's attributes.
 */
package org.pelreren.ersha.listener.manager.mythic

import io.lumine.xikage.mythicmobs.MythicMobs
import io.lumine.xikage.mythicmobs.api.bukkit.events.MythicMechanicLoadEvent
import io.lumine.xikage.mythicmobs.api.bukkit.events.MythicMobSpawnEvent
import io.lumine.xikage.mythicmobs.mobs.ActiveMob
import org.bukkit.Bukkit
import org.bukkit.entity.LivingEntity
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.tool.Tools
import java.util.HashMap
import java.util.Locale

class MythicMob4Listener : Listener {
    /**
     * mythicMobsSummon is read by position: index 0 is the enable flag, 1 the name fragment, and 2
     * the attribute names copied from the owner.
     */
    private val summonAttribute = AttributePlus.configurationManager
        .mythicMobsSummon[2] as List<String>
    private val summonEnable: Boolean = AttributePlus.configurationManager
        .mythicMobsSummon[0].toString().toBoolean()
    private val summonMobName = AttributePlus.configurationManager
        .mythicMobsSummon[1].toString()

    @EventHandler
    fun mechanic(evt: MythicMechanicLoadEvent) {
        // Matching ignores case, so "attack", "Aa" and "ap-attack" all register the 4.x mechanic,
        // and other names are ignored.
        when (evt.mechanicName.uppercase(Locale.ROOT)) {
            "ATTACK", "AA", "AP-ATTACK" -> evt.register(MythicAttackMechanic4(evt.config.line, evt.config))
            else -> {
            }
        }
    }

    @EventHandler
    fun update(evt: MythicMobSpawnEvent) {
        val config = evt.mobType.config
        val entity = evt.entity
        var list = config.getStringList("attribute")
        // The lowercase "attribute" key is used first, and "Attribute" is read only when that list
        // is empty.
        if (list.isEmpty()) {
            list = config.getStringList("Attribute")
        }
        if (entity is LivingEntity) {
            val attributeManager = AttributePlus.attributeManager
            val attributeData = attributeManager.getAttributeData(evt.entity.uniqueId, entity)
            if (list.isNotEmpty()) {
                AttributeAPI.addSourceAttribute(attributeData, "MythicMobs-Mob", list)
            }
            if (summonEnable && MythicMobs.inst().apiHelper.isMythicMob(entity.uniqueId)) {
                val mob = MythicMobs.inst().apiHelper.getMythicMobInstance(evt.entity)
                updateSummonAttribute(attributeData, mob)
            }
        }
    }

    private fun updateSummonAttribute(attributeData: AttributeData, mob: ActiveMob) {
        if (!mob.owner.isPresent || mob.displayName == null) {
            return
        }
        // Section signs are removed so colour codes do not split the searched name, though the
        // code letters remain.
        val displayName = mob.displayName.replace("§", "")
        if (displayName.contains(summonMobName)) {
            val attribute = HashMap<String, Array<Number>>()
            val uuid = mob.owner.get()
            if (uuid != null) {
                // When MinecraftVersion.major is 4 or less, only online players are found as
                // owners. A missing or non-living owner ends the method.
                val entity = if (MinecraftVersion.major <= 4) Bukkit.getPlayer(uuid) else Bukkit.getEntity(uuid)
                val data = AttributePlus.attributeManager.getAttributeData(uuid, entity as? LivingEntity ?: return)
                val percentage = data.getRandomValue(AttributeName.SUMMON_INTENSITY.toServerName()).toDouble()
                // Only attributes whose owner roll is above zero are copied, each scaled by the
                // summon intensity through Tools.getPercentage.
                summonAttribute.filter { data.getRandomValue(it).toDouble() > 0 }
                    .forEach {
                        val attr = Tools.getPercentage(data.getAttributeValue(it), percentage)
                        attribute[it] = attr
                    }
                AttributeAPI.addSourceAttribute(attributeData, "MythicMobs-Summon", attribute)
            }
        }
    }
}
