/*
 * Runs a dungeon's action scripts at step counts. Each trigger call advances a counter. In TIMING
 * mode the script list stored under exactly that count runs once, and in CYCLE mode every list
 * whose key divides the count runs. start registers the task in the dungeon's dungeonTask map
 * under taskId, and end removes it.
 */
package org.pelreren.ersha.dungeon.common.dungeon

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.lang.Level
import org.pelreren.ersha.dungeon.utils.debug

/**
 * task maps a step count to the script lines for that count.
 */
class DungeonTask(val taskId: String, private val task: Map<Int, List<String>>) : Cloneable {
    private lateinit var dungeon: Dungeon
    private lateinit var mode: TaskMode
    private var time = 0
    private var async = true

    /**
     * Does nothing if a task with this id is already registered. Otherwise it resets the counter
     * to zero and registers this instance.
     */
    fun start(async: Boolean, dungeon: Dungeon, mode: TaskMode) {
        if (!dungeon.dungeonTask.containsKey(taskId)) {
            this.async = async
            this.dungeon = dungeon
            this.mode = mode
            this.time = 0
            dungeon.dungeonTask[taskId] = this
        }
    }

    fun end(dungeon: Dungeon) {
        if (dungeon.dungeonTask.containsKey(taskId)) {
            dungeon.dungeonTask.remove(taskId)
        }
    }

    /**
     * start must have run first, because dungeon and mode are lateinit.
     */
    fun trigger() {
        time++
        if (mode == TaskMode.TIMING) {
            task[time]?.let {
                debug(Level.INFO, "${dungeon.dungeonWorld.name} 触发 TIMING#$taskId#$time")
                DungeonPlus.actionScriptManager
                    .scriptHandle("${dungeon.dungeonName}-dungeon-task-timing-id:$taskId-$time", it, dungeon, async)
            }
        } else if (mode == TaskMode.CYCLE) {
            // With keys 2 and 5, count 10 runs both lists, while count 4 runs only the list under
            // 2.
            task.forEach { (t, u) ->
                if (time >= t && time % t == 0) {
                    debug(Level.INFO, "${dungeon.dungeonWorld.name} 触发 CYCLE#$taskId#$t")
                    DungeonPlus.actionScriptManager
                        .scriptHandle("${dungeon.dungeonName}-dungeon-task-cycle-id:$taskId-$t", u, dungeon, async)
                }
            }
        }
    }

    /**
     * The shallow copy shares the task map with the original.
     */
    public override fun clone(): DungeonTask = super.clone() as DungeonTask

    enum class TaskMode {
        CYCLE,
        TIMING
    }

}
