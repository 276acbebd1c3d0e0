// Stand-in for TabooLib's common utilities: list and optional helpers, random numbers.
package org.pelreren.ersha.taboolib.common.util

import java.util.Optional
import java.util.concurrent.ThreadLocalRandom

/** A list as it is, an array's elements, or the value alone in a new list. */
fun Any.asList(): List<Any?> = when (this) {
    is List<*> -> this
    is Array<*> -> toMutableList()
    is Iterable<*> -> toMutableList()
    else -> mutableListOf(this)
}

/** The value, or null when there is none. */
fun <T> Optional<T>.orNull(): T? = orElse(null)

/** A random number from [min] (inclusive) to [max] (exclusive). */
fun random(min: Double, max: Double): Double = if (min >= max) min else ThreadLocalRandom.current().nextDouble(min, max)
