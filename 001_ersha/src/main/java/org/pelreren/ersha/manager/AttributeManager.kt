/*
 * Keeps per-entity attribute data keyed by UUID, the registry of sub-attributes, and the lookup
 * maps that link attribute names, server keys and placeholders. registerAttribute fills those maps
 * from each attribute's loaded configuration and places ordered attributes into a priority-sorted
 * map. reload swaps in empty registry maps and runs registration again, but leaves the per-entity
 * data in place. The enable task methods start repeating async jobs: one drops data for dead
 * non-player entities, one pushes persistent values to online players, and one applies pending
 * percentage and sync changes.
 */
package org.pelreren.ersha.manager

import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.plugin.Plugin
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.component.SubAttribute
import org.pelreren.ersha.attribute.AttributeHandle
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.attribute.enums.AttributeType
import org.pelreren.ersha.attribute.sub.other.Health
import org.pelreren.ersha.manager.util.AnnotationHandle
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.common.platform.function.submitAsync
import org.pelreren.ersha.taboolib.module.lang.sendLang
import java.util.ArrayList
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class AttributeManager {
    /**
     * Per-entity data that lives across reloads, because reload never replaces this map; the
     * periodic and async jobs below read it, so it is a concurrent map.
     */
    @JvmField
    val entityAttributeData = ConcurrentHashMap<UUID, AttributeData>()
    @JvmField
    var attributeNameList = ConcurrentHashMap<String, SubAttribute>()
    /**
     * Holds only non-OTHER attributes with a priority of zero or more, iterated in ascending
     * priority order; two attributes never share a key, because registerAttribute moves a clashing
     * one up.
     */
    @JvmField
    var attributeList = TreeMap<Int, SubAttribute>()
    /**
     * Maps an attribute name to a pair of its configured server key (args[0]) and its placeholder.
     */
    @JvmField
    var attributeData: HashMap<String, Array<Any>> = HashMap()
    /**
     * The reverse of defaultKey: configured server key back to attribute name.
     */
    @JvmField
    var serverKey: HashMap<String, String> = HashMap()
    @JvmField
    var defaultKey: HashMap<String, String> = HashMap()
    @JvmField
    var placeholderKey: HashMap<String, String> = HashMap()
    /**
     * Server keys of attributes flagged syncUpdate, handed as a whole to handleSyncUpdateAttribute
     * for any entity whose sync flag is set.
     */
    @JvmField
    var syncUpdates: MutableList<String> = ArrayList()

    /**
     * Registry maps are replaced with new instances rather than cleared, then both registration
     * passes refill them from scratch.
     */
    fun reload() {
        attributeNameList = ConcurrentHashMap()
        attributeList = TreeMap()
        attributeData = HashMap()
        serverKey = HashMap()
        defaultKey = HashMap()
        placeholderKey = HashMap()
        syncUpdates = ArrayList()

        AttributePlus.attributeManager.autoRegisterComponent(AttributePlus.instance.plugin)
        AttributePlus.instance.autoRegisterComponent()
    }

    fun getAttributeData(entity: LivingEntity): AttributeData {
        val uuid = entity.uniqueId
        return getAttributeData(uuid, entity)
    }

    /**
     * The containsKey check skips computeIfAbsent on the common hit path. computeIfAbsent on a
     * ConcurrentHashMap is atomic, so concurrent callers for a new UUID still get one shared
     * instance.
     */
    fun getAttributeData(uuid: UUID, entity: LivingEntity): AttributeData {
        val attributeData = if (entityAttributeData.containsKey(uuid)) {
            entityAttributeData[uuid]!!
        } else {
            entityAttributeData.computeIfAbsent(uuid) { _: UUID ->
                AttributeData.create(entity)
            }
        }

        return attributeData
    }

    fun remove(uuid: UUID): AttributeData? {
        return entityAttributeData.remove(uuid)
    }

    @Synchronized
    fun updateAttribute(entity: LivingEntity) {
        val uniqueId = entity.uniqueId
        // The work runs later on an async thread, so the UUID is captured now. Offline players are
        // skipped, while any non-player entity is updated.
        submitAsync {
            val attributeData: AttributeData
            if (entity is Player) {
                if (entity.isOnline) {
                    attributeData = AttributePlus.attributeManager.getAttributeData(uniqueId, entity)
                    // With health scaling on, the player's displayed health is fixed at a scale of
                    // 40, which is written only when different; otherwise scaling is turned off.
                    if (Health.healthScale) {
                        if (entity.healthScale != 40.0) {
                            entity.healthScale = 40.0
                        }
                    } else {
                        entity.isHealthScaled = false
                    }
                    attributeData.updateAttribute(true)
                }
            } else {
                attributeData = AttributePlus.attributeManager.getAttributeData(uniqueId, entity)
                attributeData.updateAttribute(true)
            }
        }
    }

    fun autoRegisterComponent(plugin: Plugin) {
        AnnotationHandle(plugin).handle()
    }

    fun enableAttributeEntityStateTask() {
        // Runs every 200 ticks. Players are never pruned here, only dead non-player entities.
        // UUIDs are gathered first and removed after the scan.
        submitAsync(period = 200) {
            val remove: MutableList<UUID> = ArrayList()
            for (attributeData in entityAttributeData.values) {
                if (attributeData.sourceEntity !is Player) {
                    if (attributeData.sourceEntity.isDead) {
                        val uuid = attributeData.sourceEntity.uniqueId
                        remove.add(uuid)
                    }
                }
            }
            for (uuid in remove) {
                entityAttributeData.remove(uuid)
            }
        }
    }

    fun enablePersistentUpdateTask() {
        // Runs every 20 ticks with one timestamp shared by all players in the pass. It only reads
        // existing data, so players without an entry are skipped rather than created.
        submitAsync(period = 20) {
            val time = System.currentTimeMillis()
            for (player in serverPlayers) {
                val attributeData = entityAttributeData[player.uniqueId]
                if (attributeData?.persistent != null) {
                    attributeData.persistent?.updateToPlayer(time)
                }
            }
        }
    }

    fun enableAttributeChangedTask() {
        // Runs every 5 ticks. Each flag is reset after its handler, so one change is applied once
        // unless it is set again.
        submitAsync(period = 5) {
            for (player in serverPlayers) {
                val attributeData = entityAttributeData[player.uniqueId]
                if (attributeData != null && attributeData.percentageChangedState) {
                    attributeData.updatePercentageAttribute()
                    attributeData.percentageChangedState = false
                }
                if (attributeData != null && attributeData.syncChangedState) {
                    AttributeHandle(attributeData, attributeData).handleSyncUpdateAttribute(syncUpdates)
                    attributeData.syncChangedState = false
                }
            }
        }
    }

    /**
     * args are read by position: 0 server key, 1 priority, 2 combat power, 3 formula, 4 message
     * lines, 5 hologram text, 6 value. A non-OTHER attribute with priority -1 is logged as closed
     * and not registered at all. A priority below -1 registers the name maps but never enters
     * attributeList.
     */
    fun registerAttribute(attribute: SubAttribute) {
        attribute.onLoad()
        val args = attribute.loadConfiguration()
        var priority = args[1] as Int
        if (priority == -1 && attribute.attributeType != AttributeType.OTHER) {
            console().sendLang("attribute_close", args[0], attribute.attributeType)
            return
        }
        attributeData[attribute.attributeName] = arrayOf(args[0], attribute.placeholder)
        placeholderKey[attribute.placeholder] = args[0].toString()
        defaultKey[attribute.attributeName] = args[0].toString()
        serverKey[args[0].toString()] = attribute.attributeName
        attributeNameList[args[0].toString()] = attribute
        if (attribute.syncUpdate) {
            syncUpdates.add(args[0].toString())
        }
        if (attribute.attributeType != AttributeType.OTHER) {
            if (priority > -1) {
                // move up to the next free priority slot
                while (attributeList.containsKey(priority)) {
                    priority++
                }
                // For example, if priorities 5 and 6 are taken, a requested 5 lands at 7 and that
                // slot is logged.
                attribute.combatPower = args[2] as Double
                attribute.formulaText = args[3] as String
                attribute.message = args[4] as List<String>
                attribute.hologramText = args[5] as String
                attribute.attributeValue = args[6] as Double

                attributeList[priority] = attribute
                console().sendLang("priority_attribute_register", args[0], attribute.attributeType, priority)
                return
            }
        } else {
            // OTHER attributes keep only combat power and value and never join the priority order,
            // whatever priority they declare.
            attribute.combatPower = args[2] as Double
            attribute.attributeValue = args[6] as Double
        }
        console().sendLang("attribute_register", args[0])
    }

    /**
     * Maps a key to itself, so it resolves as its own name in defaultKey.
     */
    fun increaseKey(string: String) {
        defaultKey[string] = string
    }
}
