/*
 * Keeps a per-dungeon registry of named delayed or repeating actions that run each time the
 * registry is invoked. Every invoke first reloads the end flag from the dungeon's metadata. Once
 * the dungeon has ended, no task fires and no new task is registered. One-shot tasks fire when the
 * clock passes their deadline and are then removed. Cycle tasks count invokes and stay registered
 * until cancelled.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import java.util.HashMap
import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin
import org.pelreren.ersha.dungeon.DungeonPlus

class DungeonInternalTask(val dungeon: Dungeon) {

    private val internals = HashMap<String, InternalTask>()
    var state: Boolean = false

    fun updateState(): Boolean {
        // computeIfAbsent stores false when the key is missing, so a dungeon without the entry
        // counts as not ended.
        state = dungeon.dungeonMeta.data.computeIfAbsent("dungeon-is-end") { false } as Boolean
        return state
    }

    class InternalTask(
        val internal: DungeonInternalTask,
        val id: String,
        val delay: Int,
        val sync: Boolean = false,
        val cycle: Boolean = false,
        val action: (Dungeon) -> Unit
    ) {
        /**
         * The deadline is fixed when the task is built, so a delay of 5 means 5000 ms after
         * castTask. Cycle tasks ignore it.
         */
        val time = System.currentTimeMillis() + (1000 * delay)
        var runtime: Int = 0

        // Cycle tasks fire every `delay` invocations; one-shot tasks fire once `time` is reached
        fun invoke(current: Long): Boolean {
            if (!internal.state) {
                if (cycle) {
                    // This counts invokes, not seconds. A delay of 3 fires on the 3rd, 6th and 9th
                    // invoke.
                    runtime++
                    if (runtime % delay == 0) {
                        if (sync) {
                            // The action is handed to the server's main thread, and true is
                            // returned without waiting for it to run.
                            Bukkit.getScheduler().callSyncMethod(DungeonPlus.plugin as Plugin) { action.invoke(internal.dungeon) }
                        } else {
                            action.invoke(internal.dungeon)
                        }
                        return true
                    }
                } else if (current >= time) {
                    if (sync) {
                        Bukkit.getScheduler().callSyncMethod(DungeonPlus.plugin as Plugin) { action.invoke(internal.dungeon) }
                    } else {
                        action.invoke(internal.dungeon)
                    }
                    return true
                }
            }
            return false
        }
    }

    fun castTask(
        id: String,
        delay: Int,
        action: (Dungeon) -> Unit,
        override: Boolean,
        sync: Boolean,
        cycle: Boolean
    ) {
        // An existing id is kept unless override is set. Replacing it builds a new task, so the
        // deadline and counter restart.
        if (!state && (!internals.containsKey(id) || override)) {
            val internalTask = InternalTask(this, id, delay, sync, cycle, action)
            internals[id] = internalTask
        }
    }

    fun cancelTask(id: String) {
        internals.remove(id)
    }

    operator fun invoke() {
        updateState()
        val current = System.currentTimeMillis()
        val iterator = internals.entries.iterator()
        while (iterator.hasNext()) {
            val internal = iterator.next()
            // Removing through the iterator lets fired one-shot tasks leave the map during
            // iteration.
            if (internal.value.invoke(current) && !internal.value.cycle) {
                iterator.remove()
            }
        }
    }

}

fun Dungeon.submitInternalTask(
    id: String, delay: Int,
    sync: Boolean = false,
    override: Boolean = false,
    cycle: Boolean = false,
    action: (Dungeon) -> Unit
) {
    if (!this.dungeonEditMode) {
        // This reads the flag straight from metadata because the cached state only refreshes when
        // the registry is invoked.
        val state = this.dungeonMeta.data.computeIfAbsent("dungeon-is-end") { false } as Boolean
        if (!state) {
            this.internalTask.castTask(id, delay, action, override, sync, cycle)
        }
    }
}

fun Dungeon.cancelInternalTask(id: String) {
    if (!this.dungeonEditMode)
        this.internalTask.cancelTask(id)
}
