/*
 * Runs script lists on a tick counter for one dungeon: start registers the task in the dungeon's
 * task map with its counter reset, each trigger advances the counter and passes matching scripts
 * to the action script manager, and end unregisters it. Trigger needs start first, since start
 * sets the dungeon and mode.
 */
package org.pelreren.ersha.dungeon.common.dungeon

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class DungeonTask(val taskId: String, private val task: Map<Int, List<String>>) : Cloneable {

    private lateinit var dungeon: Dungeon
    private lateinit var mode: TaskMode
    private var time = 0
    private var async = true

    /**
     * If this id is already registered, nothing changes and the running counter is kept.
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

    fun trigger() {
        // The counter rises before dispatch, so the first trigger sees time 1.
        time++
        when (mode) {
            TaskMode.TIMING -> {
                // Each key fires once; key 5 runs only on the fifth trigger.
                this.task[time]?.let {
                    DungeonPlus.actionScriptManager.scriptHandle("DungeonTask#Timing#${taskId}-${time}", it, dungeon, async)
                }
            }
            // With keys 2 and 3, time 6 runs both script lists.
            TaskMode.CYCLE -> {
                // Each script runs whenever the elapsed time is a multiple of its interval
                task.forEach { (isTime, script) ->
                    if (time >= isTime && time % isTime == 0) {
                        DungeonPlus.actionScriptManager.scriptHandle("DungeonTask#Cycle#${taskId}-${isTime}", script, dungeon, async)
                    }
                }
            }
        }
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the same task map.
     */
    public override fun clone(): DungeonTask {
        return super.clone() as DungeonTask
    }

    enum class TaskMode {
        CYCLE, TIMING
    }
}
