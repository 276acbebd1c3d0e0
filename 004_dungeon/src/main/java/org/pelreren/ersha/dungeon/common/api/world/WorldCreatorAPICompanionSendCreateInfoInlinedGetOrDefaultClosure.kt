package org.pelreren.ersha.dungeon.common.api.world

import java.util.function.Function

class WorldCreatorAPICompanionSendCreateInfoInlinedGetOrDefaultClosure : Function<Any, Any> {

    /**
     * Boxed as a Long, not an Int.
     */
    override fun apply(it: Any): Any {
        // No recorded start time: 0 is stored, so the time shown is counted from the epoch.
        return 0L
    }
}
