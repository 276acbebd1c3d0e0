/*
 * Runs the plugin's repeating scheduler jobs: a once-per-second sweep of keyed delayed entity
 * tasks, a timed runtime-attribute pass and a timed health regeneration for online players.
 * Delayed tasks share one map: addTask stores them, runTask fires and drops one early, and the
 * sweep fires and drops those whose delay has passed. Attribute data is fetched through the
 * attribute manager, which creates it if absent.
 */
package org.pelreren.ersha.manager

import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.api.enums.AttributeName
import org.pelreren.ersha.attribute.AttributeHandle
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.attribute.data.task.EntityTask
import org.pelreren.ersha.attribute.enums.AttributeType
import java.util.LinkedHashMap
import java.util.TreeMap

/**
 * The players online now.
 */
val serverPlayers: Collection<Player> get() = Bukkit.getOnlinePlayers()

class TaskManager {

    // Keyed by task id. runTask looks up id plus '#' plus the target UUID, so addTask callers must
    // use the same form.
    private val task = TreeMap<String, EntityTask>()

    fun runEntityTask() {
        // Every 20 ticks after a 20-tick delay. A task is due once time + millis is before now;
        // with time 1000 and millis 500 it fires on the first sweep after 1500. Due tasks are
        // copied out first so the map is not changed while being iterated.
        Bukkit.getScheduler().runTaskTimerAsynchronously(AttributePlus.instance.plugin, Runnable {
            val destination: MutableMap<String, EntityTask> = LinkedHashMap()
            for (element in task.entries) {
                if (element.value.time + element.value.millis < System.currentTimeMillis()) {
                    destination[element.key] = element.value
                }
            }
            for (element in destination.entries) {
                val entity = element.value.entity
                if (!entity.isDead) {
                    if (entity is Player) {
                        if (entity.isOnline) {
                            element.value.run()
                        }
                    } else {
                        element.value.run()
                    }
                }
                // A skipFilter task runs here only if it did not already run above.
                if (element.value.skipFilter && (entity.isDead || (entity is Player && !entity.isOnline))) {
                    element.value.run()
                }
                // Each due task is removed whether or not it ran, so it is never retried.
                task.remove(element.key)
            }
        }, 20L, 20L)
    }

    fun handleRuntimeAttribute() {
        // The period is computed once when scheduled, for example runtimeAttributeTime 3 gives 60
        // ticks, so later config changes need a new schedule. Each player gets an async pass with
        // true, then a pass with false queued on the main thread.
        Bukkit.getScheduler().runTaskTimerAsynchronously(AttributePlus.instance.plugin, Runnable {
            for (player in serverPlayers) {
                if (player.uniqueId != null && !player.isDead) {
                    val attributeData: AttributeData =
                        AttributePlus.attributeManager.getAttributeData(player.uniqueId, player)
                    val handle = AttributeHandle(attributeData, attributeData)
                    handle.handleUpdateOrRuntimeAttribute(AttributeType.RUNTIME, true)
                    Bukkit.getScheduler().runTask(
                        AttributePlus.instance.plugin,
                        Runnable { handle.handleUpdateOrRuntimeAttribute(AttributeType.RUNTIME, false) })
                }
            }
        }, 20L, (20 * AttributePlus.configurationManager.runtimeAttributeTime).toLong())
    }

    fun handleHealthRestore() {
        // Runs on the main thread. With health 18, a rolled restore of 5 and max health 20, the
        // new health is clamped to 20.
        Bukkit.getScheduler().runTaskTimer(AttributePlus.instance.plugin, Runnable {
            for (player in serverPlayers) {
                if (!player.isDead) {
                    val attributeData: AttributeData =
                        AttributePlus.attributeManager.getAttributeData(player.uniqueId, player)
                    val restore = attributeData.getRandomValue(AttributeName.RESTORE.toServerName()).toDouble()
                    val newHealth = player.health + restore
                    player.health = newHealth.coerceAtMost(player.maxHealth)
                }
            }
        }, 20L, (20 * AttributePlus.configurationManager.healthRestoreTime).toLong())
    }

    // Fires a pending task immediately and removes it, so the sweep will not run it again; an
    // unknown id does nothing.
    fun runTask(id: String, target: Entity? = null) {
        val taskId = if (target != null) {
            id + '#' + target.uniqueId
        } else {
            id
        }
        if (task.containsKey(taskId)) {
            val entityTask = task[taskId]!!
            entityTask.run()
            task.remove(taskId)
        }
    }

    fun addTask(id: String, task: EntityTask) {
        this.task[id] = task
    }
}
