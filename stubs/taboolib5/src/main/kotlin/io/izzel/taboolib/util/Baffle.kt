// Stand-in for TabooLib 5's Baffle (io.izzel.taboolib): a cooldown per key.
package io.izzel.taboolib.util

import java.util.concurrent.ConcurrentHashMap

class Baffle {

    class BaffleTime(private val millis: Int) {

        private val next = ConcurrentHashMap<String, Long>()

        /**
         * True when the key's cooldown has run out; with update, the cooldown then starts again.
         */
        fun hasNext(key: String, update: Boolean): Boolean {
            val now = System.currentTimeMillis()
            if (now < (next[key] ?: 0L)) return false
            if (update) next[key] = now + millis
            return true
        }

        /**
         * Milliseconds left of the key's cooldown.
         */
        fun nextTime(key: String): Long = ((next[key] ?: 0L) - System.currentTimeMillis()).coerceAtLeast(0L)
    }
}
