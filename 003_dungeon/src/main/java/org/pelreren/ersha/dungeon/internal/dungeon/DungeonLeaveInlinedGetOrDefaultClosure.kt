/*
 * Java Function that ignores its argument and returns a new, empty mutable map on every call.
 */
package org.pelreren.ersha.dungeon.internal.dungeon

import java.util.function.Function

class DungeonLeaveInlinedGetOrDefaultClosure<T, R> : Function<Any, Any> {

    override fun apply(it: Any): Any {
        return mutableMapOf<Any, Any>()
    }
}
