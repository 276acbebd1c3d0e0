@file:JvmName("TaskManagerKt")

package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.task.BasicTask
import org.pelreren.ersha.dungeon.internal.manager.task.Task

/**
 * Registers a task that never runs on the main thread; sync is fixed to false before the task is
 * configured.
 */
inline fun <reified A: Task> runAsyncTask(id: String, time: Int, dungeon: Dungeon? = null, func: (A) -> Task) {
    val sync = false
    // remember the task id on the dungeon so it can be stopped with it
    dungeon?.let {
        (it.dungeonMeta.data.computeIfAbsent("dungeon-plugin-task") {
            mutableListOf<String>()
        } as MutableList<String>).add(id)
    }
    val oTask = BasicTask()
    // The lambda receives a fresh BasicTask cast to A and may return a different Task; only the
    // returned one is configured and scheduled.
    val task = func(oTask as A)
    // time, id and sync are applied after the lambda, so values it set for these fields are
    // overwritten.
    task.apply {
        setTime(time)
        this.id = id
        this.sync = sync
    }
    DungeonPlus.taskManager.runTask(id, task)
}

/**
 * Same as the other overloads, but the caller chooses sync; it defaults to true.
 */
inline fun <reified A: Task> runTask(id: String, time: Int, sync: Boolean = true, dungeon: Dungeon? = null, func: (A) -> Task) {
    // remember the task id on the dungeon so it can be stopped with it
    dungeon?.let {
        (it.dungeonMeta.data.computeIfAbsent("dungeon-plugin-task") {
            mutableListOf<String>()
        } as MutableList<String>).add(id)
    }
    val oTask = BasicTask()
    val task = func(oTask as A)
    task.apply {
        setTime(time)
        this.id = id
        this.sync = sync
    }
    DungeonPlus.taskManager.runTask(id, task)
}

/**
 * With no sync argument this overload and the one above both match, so passing sync by name
 * selects that one.
 */
inline fun <reified A: Task> runTask(id: String, time: Int, dungeon: Dungeon? = null, func: (A) -> Task) {
    val sync = true
    // remember the task id on the dungeon so it can be stopped with it
    dungeon?.let {
        (it.dungeonMeta.data.computeIfAbsent("dungeon-plugin-task") {
            mutableListOf<String>()
        } as MutableList<String>).add(id)
    }
    val oTask = BasicTask()
    val task = func(oTask as A)
    task.apply {
        setTime(time)
        this.id = id
        this.sync = sync
    }
    DungeonPlus.taskManager.runTask(id, task)
}

fun stopTask(id: String) {
    DungeonPlus.taskManager.stopTask(id)
}
