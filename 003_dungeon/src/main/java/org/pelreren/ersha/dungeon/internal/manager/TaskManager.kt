/*
 * Holds pending one-shot tasks in two maps keyed by id, split by the task's sync flag. task()
 * starts two timers, one off and one on the main thread, each firing every 20 ticks after a
 * 20-tick delay. Each timer runs every task whose time is at or before System.currentTimeMillis()
 * and then drops it. Each call to task() adds another pair of timers.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Bukkit
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.manager.task.Task

class TaskManager {

    private val syncTask = ConcurrentHashMap<String, Task>()
    private val asyncTask = ConcurrentHashMap<String, Task>()

    fun task() {
        Bukkit.getScheduler().runTaskTimerAsynchronously(DungeonPlus.instance.plugin, {
            if (asyncTask.isNotEmpty()) {
                val list = mutableListOf<String>()
                for (task in asyncTask.values) {
                    if (System.currentTimeMillis() >= task.time) {
                        task.run()
                        list.add(task.id)
                    }
                }
                // Ids are gathered first and removed after the loop, not during it.
                list.forEach(asyncTask::remove)
            }
        }, 20L, 20L)
        Bukkit.getScheduler().runTaskTimer(DungeonPlus.instance.plugin, {
            if (syncTask.isNotEmpty()) {
                val list = mutableListOf<String>()
                for (task in syncTask.values) {
                    if (System.currentTimeMillis() >= task.time) {
                        task.run()
                        list.add(task.id)
                    }
                }
                list.forEach(syncTask::remove)
            }
        }, 20L, 20L)
    }

    fun runTask(id: String, task: Task) {
        if (task.sync) syncTask[id] = task else asyncTask[id] = task
    }

    /**
     * An unknown id does nothing.
     */
    fun stopTask(id: String) {
        if (syncTask.containsKey(id)) syncTask.remove(id) else if (asyncTask.containsKey(id)) asyncTask.remove(id)
    }

}
