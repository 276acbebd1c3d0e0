package org.pelreren.ersha.dungeon.internal.listener.dungeon

import java.util.function.Function

class DungeonBasisListenerPlayerInlinedGetOrDefaultClosure : Function<Any, Any> {

    /**
     * Returned boxed, as Function<Any, Any> requires.
     */
    override fun apply(it: Any): Any {
        // A dungeon without the "dungeon-is-end" flag has not ended.
        return false
    }
}
