package org.pelreren.ersha.dungeon.common.dungeon.interact

import java.util.function.Function

class DungeonInteractOperationInlinedGetOrDefaultClosure : Function<String, Any> {

    override fun apply(it: String): Any {
        // The interacts a dungeon has started, as "<type>#<name>".
        return ArrayList<String>()
    }
}
