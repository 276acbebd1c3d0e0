package org.pelreren.ersha.dungeon.common.team.sub

import java.util.UUID
import java.util.function.Function

class TeamRequestInitInlinedGetOrDefaultClosure : Function<String, Any> {

    override fun apply(it: String): Any {
        // A new team starts with no join requests.
        return ArrayList<UUID>()
    }
}
