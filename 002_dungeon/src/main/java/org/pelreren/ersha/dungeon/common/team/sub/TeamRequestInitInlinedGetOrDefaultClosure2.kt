package org.pelreren.ersha.dungeon.common.team.sub

import java.util.UUID
import java.util.function.Function

class TeamRequestInitInlinedGetOrDefaultClosure2 : Function<Any, Any> {

    /**
     * A new list on each call, so teams never share one.
     */
    override fun apply(it: Any): Any {
        // A new team starts with no invited players.
        return ArrayList<UUID>()
    }
}
