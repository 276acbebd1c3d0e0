/*
 * Holds scripts keyed by tick counts and runs them as a dungeon advances. start registers the
 * instance in the dungeon's task map and resets its counter; end removes it. Each trigger call,
 * made from outside, raises the counter and runs the matching scripts. clone copies a configured
 * task so each dungeon can be given its own counter.
 */
package org.pelreren.ersha.dungeon.common.dungeon

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.module.lang.Level
import org.pelreren.ersha.dungeon.utils.debug

class DungeonTask(
    val taskId: String,
    // 键: 触发时间(TIMING)或触发周期(CYCLE), 值: 脚本
    private val task: Map<Int, List<String>>
) :
    Cloneable {

    private lateinit var dungeon: Dungeon
    private lateinit var mode: TaskMode

    // 计数器
    private var time = 0
    private var async = true

    fun start(async: Boolean, dungeon: Dungeon, mode: TaskMode) {
        // A taskId already registered leaves the existing task untouched and this call does
        // nothing.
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
        // The counter rises before the lookup, so the first trigger checks key 1 and a TIMING key
        // of 0 never fires.
        time++
        if (mode == TaskMode.TIMING) {
            task[time]?.let { list ->
                debug(Level.INFO, "${dungeon.dungeonWorld.name} 触发 TIMING#$taskId#$time")
                DungeonPlus.actionScriptManager.scriptHandle("${dungeon.dungeonName}-dungeon-task-timing-id:$taskId-$time", list, dungeon, async)
            }
        } else if (mode == TaskMode.CYCLE) {
            task.forEach { (isTime, script) ->
                if (time >= isTime && time % isTime == 0) {
                    debug(Level.INFO, "${dungeon.dungeonWorld.name} 触发 CYCLE#$taskId#$isTime")
                    DungeonPlus.actionScriptManager.scriptHandle("${dungeon.dungeonName}-dungeon-task-cycle-id:$taskId-$isTime", script, dungeon, async)
                }
            }
        }
    }

    /**
     * The copy is shallow: the task map is shared, while the counter and start state are copied as
     * they stand.
     */
    public override fun clone(): DungeonTask {
        return super.clone() as DungeonTask
    }

    enum class TaskMode {
        CYCLE,
        TIMING
    }

}
