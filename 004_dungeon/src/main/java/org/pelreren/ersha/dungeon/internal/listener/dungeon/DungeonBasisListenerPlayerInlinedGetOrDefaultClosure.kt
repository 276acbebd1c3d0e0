package org.pelreren.ersha.dungeon.internal.listener.dungeon

import java.util.function.Function

class DungeonBasisListenerPlayerInlinedGetOrDefaultClosure : Function<String, Any> {

    override fun apply(it: String): Any {
        // A dungeon without the "dungeon-is-end" flag has not ended.
        return false
    }
}
