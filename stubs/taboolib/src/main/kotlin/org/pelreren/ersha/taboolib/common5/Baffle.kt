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
         * Whether [id] is still cooling down. When it is not and [reset] is set, its cooldown starts now
         * (so the caller's action counts as done).
         */
        fun hasNext(id: String, reset: Boolean = true): Boolean {
            val now = System.currentTimeMillis()
            if (nextTime(id) > 0) return true
            if (reset) ends[id] = now + millis
            return false
        }

        /** Milliseconds left of [id]'s cooldown (0 when none). */
        fun nextTime(id: String): Long {
            val end = ends[id] ?: return 0
            return (end - System.currentTimeMillis()).coerceAtLeast(0)
        }
    }
}
