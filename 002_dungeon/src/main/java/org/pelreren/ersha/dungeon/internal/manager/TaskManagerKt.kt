@file:JvmName("TaskManagerKt")

package org.pelreren.ersha.dungeon.internal.manager

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.manager.task.BasicTask
import org.pelreren.ersha.dungeon.internal.manager.task.Task

/**
 * The time value set here is compared with System.currentTimeMillis, so it must be an absolute
 * millisecond time.
 */
inline fun <reified A : Task> runTask(id: String, time: Int, func: A.() -> Task) {
    // The cast depends on A being BasicTask or a supertype of it.
    val oTask = func(BasicTask() as A)
    oTask.time = time
    oTask.id = id
    DungeonPlus.taskManager.runTask(id, oTask)
}

fun stopTask(id: String) {
    DungeonPlus.taskManager.stopTask(id)
}
