// Stand-in for TabooLib's Baffle: per-key cooldowns.
package org.pelreren.ersha.taboolib.common5

import java.util.concurrent.ConcurrentHashMap

abstract class Baffle {

    /** A cooldown of [millis] milliseconds per key. */
    class BaffleTime(val millis: Long) : Baffle() {

        constructor(millis: Int) : this(millis.toLong())

        /** When each key's cooldown ends (epoch milliseconds). */
        private val ends = ConcurrentHashMap<String, Long>()

        /**
         * Whether [id] may go on: false while it is cooling down. When it may and [reset] is set, its
         * cooldown starts now (so the caller's action counts as done).
         */
        fun hasNext(id: String, reset: Boolean = true): Boolean {
            val now = System.currentTimeMillis()
            if (nextTime(id) > 0) return false
            if (reset) ends[id] = now + millis
            return true
        }

        /** Milliseconds left of [id]'s cooldown (0 when none). */
        fun nextTime(id: String): Long {
            val end = ends[id] ?: return 0
            return (end - System.currentTimeMillis()).coerceAtLeast(0)
        }
    }
}
