/*
 * Ignores its input and returns a new empty HashMap cast to R.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.util.HashMap
import java.util.function.Function

class DungeonTaskMapper<T, R> : Function<T, R> {
    override fun apply(it: T): R {
        return HashMap<Any, Any>() as R
    }
}
