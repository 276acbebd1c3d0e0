package org.pelreren.ersha.dungeon.internal.script.plugin

import java.util.function.Function
import org.pelreren.ersha.dungeon.internal.script.plugin.npc.Npc

class DungeonNpcScriptScriptInlinedGetOrDefaultClosure : Function<Any, Any> {

    override fun apply(it: Any): Any {
        // The NPCs a dungeon spawned, keyed by "<dungeon uuid>#NPC#<id>".
        return HashMap<String, Npc>()
    }
}
