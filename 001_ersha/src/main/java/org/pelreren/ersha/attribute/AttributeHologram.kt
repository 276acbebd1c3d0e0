/*
 * Collects hologram lines from the attributes of one handle that triggered and shows them above a
 * target as a floating hologram. Only the killing player can see it. Attack lines appear under the
 * killer's name and defense lines under the entity's name. The hologram is created on the main
 * thread and deleted later through an entity task. Each instance comes from builder, and send only
 * ever adds to its lists.
 */
package org.pelreren.ersha.attribute

import com.gmail.filoghost.holographicdisplays.api.HologramsAPI
import java.util.Random
import org.bukkit.Bukkit
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.AttributeAPI
import org.pelreren.ersha.attribute.enums.AttributeType

class AttributeHologram private constructor(val handle: AttributeHandle) {
    private val attack: MutableList<String> = ArrayList()
    private val defense: MutableList<String> = ArrayList()

    fun send(killer: Player, entity: LivingEntity) {
        // Only attributes that have trigger set and non-empty hologramText add a line. Attributes
        // whose type is neither ATTACK nor DEFENSE are skipped.
        handle.attributeList.values.forEach {
            it.apply {
                if (trigger) {
                    if (hologramText.isNotEmpty()) {
                        if (attributeType == AttributeType.ATTACK) {
                            attack.add(handle.conversion(hologramText))
                        } else if (attributeType == AttributeType.DEFENSE) {
                            defense.add(handle.conversion(hologramText))
                        }
                    }
                }
            }
        }
        val count = attack.size + defense.size
        if (count > 0) {
            Bukkit.getScheduler().runTask(AttributePlus.instance.plugin) {
                // Integer division happens before the conversion. For example, 7 lines give 7/5 =
                // 1, so the hologram appears between 3 and 4 blocks above the entity.
                val toDouble = ((attack.size + defense.size) / 5).toDouble()
                val random = toDouble + Random().nextDouble() * 1
                val hologram = HologramsAPI.createHologram(AttributePlus.instance.plugin, entity.location.add(0.0, (2 + random), 0.0))
                if (attack.size > 0) {
                    hologram.appendTextLine("§f[§6§l!§f] §f${killer.name} §f[§6§l!§f]")
                    for (line in attack) {
                        hologram.appendTextLine(line)
                    }
                }
                if (defense.size > 0) {
                    hologram.appendTextLine("§f[§6§l!§f] §f${entity.name} §f[§6§l!§f]")
                    for (line in defense) {
                        hologram.appendTextLine(line)
                    }
                }
                // The hologram is hidden from everyone else and shown only to the killer.
                hologram.visibilityManager.setVisibleByDefault(false)
                hologram.visibilityManager.showTo(killer)
                AttributePlus.taskManager.runTask("hologram#${killer.uniqueId}")
                // The task is keyed by "hologram" and the killer, with 2000 as its delay argument.
                // The deletion is handed back to the scheduler's main-thread task.
                AttributeAPI.runEntityTask(2000, "hologram", killer, true) {
                    Bukkit.getScheduler().runTask(AttributePlus.plugin) {
                        hologram.delete()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Each call makes a new instance, so its lists start empty.
         */
        fun builder(handle: AttributeHandle): AttributeHologram {
            return AttributeHologram(handle)
        }
    }
}
