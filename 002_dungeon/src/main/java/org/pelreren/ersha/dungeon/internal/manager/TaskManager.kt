/*
 * Runs one-shot tasks that are due, keyed by id, on a repeating main-thread timer, and can start
 * an async cleaner for leftover dungeon world folders. runTask and stopTask add entries to the
 * shared map or remove them, and task() polls that map. task() has to be started before any queued
 * task can fire.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.util.concurrent.ConcurrentHashMap
import kotlin.io.deleteRecursively

import org.bukkit.Bukkit
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.internal.manager.task.Task
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submitAsync

class TaskManager {
    /**
     * Registering an id a second time replaces its pending task.
     */
    private val syncTask = ConcurrentHashMap<String, Task>()

    fun task() {
        // A delay and period of 20 ticks mean each check runs about once a second, so a task may
        // fire up to a second after its due time.
        Bukkit.getScheduler().runTaskTimer(DungeonPlus.instance.plugin, Runnable {
            if (syncTask.isNotEmpty()) {
                // Due ids are collected first and removed after the loop, so the loop does not
                // remove entries while it reads them.
                val list = arrayListOf<String>()
                for (it in syncTask.values) {
                    if (System.currentTimeMillis() >= it.time) {
                        it.run()
                        list.add(it.id)
                    }
                }
                list.forEach {
                    syncTask.remove(it)
                }
            }
        }, 20, 20)
    }

    fun errorFolderCleanTask() {
        if (DungeonPlus.pluginManager.isItemsAdder && WorldCreatorAPI.version >= 4) {
            // Only with ItemsAdder present and world-creator version 4 or higher, it repeats with
            // period 50 and deletes every world-container folder whose name contains "dungeon_".
            submitAsync(period = 50L) {
                Bukkit.getWorldContainer().listFiles()?.filter { it.isDirectory }?.forEach {
                    if (it.name.contains("dungeon_")) {
                        it.deleteRecursively()
                    }
                }
            }
        }
    }

    fun runTask(id: String, task: Task) {
        syncTask[id] = task
    }

    /**
     * Cancels a task that has not fired yet; an unknown id does nothing.
     */
    fun stopTask(id: String) {
        syncTask.remove(id)
    }
}
