// Stand-in for TabooLib's Baffle: per-key cooldowns.
package org.pelreren.ersha.taboolib.common5

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

abstract class Baffle {

    /**
     * Whether [id] may go on: false while it is cooling down. When it may and [reset] is set, its
     * cooldown starts now (so the caller's action counts as done).
     */
    abstract fun hasNext(id: String, reset: Boolean = true): Boolean

    /** Starts [id]'s cooldown now. */
    abstract fun next(id: String)

    /** A cooldown of [millis] milliseconds per key. */
    class BaffleTime(val millis: Long) : Baffle() {

        constructor(millis: Int) : this(millis.toLong())

        /** When each key's cooldown ends (epoch milliseconds). */
        private val ends = ConcurrentHashMap<String, Long>()

        override fun hasNext(id: String, reset: Boolean): Boolean {
            if (nextTime(id) > 0) return false
            if (reset) next(id)
            return true
        }

        override fun next(id: String) {
            ends[id] = System.currentTimeMillis() + millis
        }

        /** Milliseconds left of [id]'s cooldown (0 when none). */
        fun nextTime(id: String): Long {
            val end = ends[id] ?: return 0
            return (end - System.currentTimeMillis()).coerceAtLeast(0)
        }
    }

    companion object {

        /** A cooldown of [duration] [timeUnit]s per key. */
        fun of(duration: Long, timeUnit: TimeUnit): Baffle = BaffleTime(timeUnit.toMillis(duration))
    }
}
