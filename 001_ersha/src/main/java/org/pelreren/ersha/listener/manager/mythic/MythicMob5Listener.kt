/*
 * Connects MythicMobs to the attribute system. When a mechanic named ATTACK, AA or AP-ATTACK
 * loads, it registers MythicAttackMechanic5 for it. When a mob spawns, it adds the mob type's
 * attribute list to the mob's AttributeData. If summon support is on, a matching owned mob also
 * gets a share of its summoner's attributes. The three summon settings are read once from
 * configuration when the listener is built.
 */
package org.pelreren.ersha.listener.manager.mythic

import io.lumine.mythic.api.skills.ISkillMechanic
import io.lumine.mythic.bukkit.MythicBukkit
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent
import io.lumine.mythic.bukkit.events.MythicMobSpawnEvent
import io.lumine.mythic.core.mobs.ActiveMob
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
import org.pelreren.ersha.tool.Tools
import java.util.HashMap
import java.util.Locale

class MythicMob5Listener : Listener {

    /**
     * Index 2 of mythicMobsSummon holds the attribute names to copy, index 0 the enable flag and
     * index 1 the name fragment a summon must contain.
     */
    private val summonAttribute = AttributePlus.configurationManager.mythicMobsSummon[2] as List<String>
    private val summonEnable = AttributePlus.configurationManager.mythicMobsSummon[0].toString().toBoolean()
    private val summonMobName = AttributePlus.configurationManager.mythicMobsSummon[1].toString()

    @EventHandler
    fun mechanic(evt: MythicMechanicLoadEvent) {
        // The name is upper-cased with Locale.ROOT, so case does not matter; any other mechanic
        // returns without being registered here.
        when (evt.mechanicName.uppercase(Locale.ROOT)) {
            "ATTACK", "AA", "AP-ATTACK" -> {}
            else -> return
        }
        evt.register(MythicAttackMechanic5(evt.container.manager, evt.config.line, evt.config) as ISkillMechanic)
    }

    @EventHandler
    fun update(evt: MythicMobSpawnEvent) {
        val mythicMobData = evt.mobType.config
        val target = evt.entity
        // The lower-case "attribute" key wins, and "Attribute" is read only when that list is
        // empty.
        val attribute = mythicMobData.getStringList("attribute").ifEmpty {
            mythicMobData.getStringList("Attribute")
        }
        if (target is LivingEntity) {
            val targetData = AttributePlus.attributeManager.getAttributeData(evt.entity.uniqueId, target)
            if (attribute.isNotEmpty()) {
                AttributeAPI.addSourceAttribute(targetData, "MythicMobs-Mob", attribute)
            }
            val mythicMobAPI = MythicBukkit.inst().apiHelper
            // This runs even when the mob type listed no attributes.
            if (summonEnable && mythicMobAPI.isMythicMob(target.uniqueId)) {
                val mythicMob = mythicMobAPI.getMythicMobInstance(evt.entity)
                updateSummonAttribute(targetData, mythicMob)
            }
        }
    }

    // Copies a share of the summoner's attributes, scaled by its summon intensity, onto the summoned mob
    private fun updateSummonAttribute(mythicMobData: AttributeData, mob: ActiveMob) {
        // Mobs with no owner or no display name get no summon attributes.
        if (!mob.owner.isPresent || mob.displayName == null) {
            return
        }
        // Only the "§" characters are removed; the letters after them stay in the name being
        // matched.
        val mobName = mob.displayName.replace("§", "")
        if (!mobName.contains(summonMobName)) {
            return
        }
        val summonerAttribute = HashMap<String, Array<Number>>()
        val summoner = mob.owner.get()
        if (summoner != null) {
            // On versions up to major 4, only an online player counts as the summoner; a missing
            // summoner ends the method with nothing added.
            val summonerEntity: Entity = if (MinecraftVersion.major <= 4) {
                Bukkit.getPlayer(summoner) ?: return
            } else {
                Bukkit.getEntity(summoner) ?: return
            }
            val summonerData = AttributePlus.attributeManager.getAttributeData(summoner, summonerEntity as LivingEntity)
            // One intensity roll is used for every copied attribute.
            val intensity = summonerData.getRandomValue(AttributeName.SUMMON_INTENSITY.toServerName()).toDouble()
            // An attribute whose random roll is zero or below is skipped, even if its stored range
            // is not.
            summonAttribute.filter {
                summonerData.getRandomValue(it).toDouble() > 0.0
            }.forEach {
                val value = summonerData.getAttributeValue(it)
                summonerAttribute[it] = Tools.getPercentage(value, intensity)
            }
            // This still runs when no attribute passed the filter.
            AttributeAPI.addSourceAttribute(mythicMobData, "MythicMobs-Summon", summonerAttribute)
        }
    }


}
