package org.pelreren.ersha.dungeon.common.dungeon.interact

import java.util.function.Function

class DungeonInteractOperationInlinedGetOrDefaultClosure : Function<Any, Any> {

    /**
     * A new empty list on each call, so no two keys share one.
     */
    override fun apply(it: Any): Any {
        // The interacts a dungeon has started, as "<type>#<name>".
        return ArrayList<String>()
    }
}
