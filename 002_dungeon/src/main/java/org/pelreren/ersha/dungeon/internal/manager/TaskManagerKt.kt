@file:JvmName("TaskManagerKt")

package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.manager.task.BasicTask
import org.pelreren.ersha.dungeon.internal.manager.task.Task

/**
 * [time] is in seconds from now; the task stores it as the epoch millisecond at which it is due.
 */
inline fun <reified A : Task> runTask(id: String, time: Int, func: A.() -> Task) {
    // The cast depends on A being BasicTask or a supertype of it.
    val oTask = func(BasicTask() as A)
    oTask.setTime(time)
    oTask.id = id
    DungeonPlus.taskManager.runTask(id, oTask)
}

fun stopTask(id: String) {
    DungeonPlus.taskManager.stopTask(id)
}
