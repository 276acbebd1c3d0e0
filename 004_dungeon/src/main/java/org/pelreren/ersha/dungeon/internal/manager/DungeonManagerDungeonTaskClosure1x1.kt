package org.pelreren.ersha.dungeon.internal.manager

import java.util.function.Function
import org.pelreren.ersha.dungeon.utils.particle.BorderAboutBlock

class DungeonManagerDungeonTaskClosure1x1 : Function<Any, Any> {

    /**
     * A new map on each call, so each key keeps its own borders.
     */
    override fun apply(it: Any): Any {
        // Particle borders of the active interactions, keyed by interaction name.
        return HashMap<String, BorderAboutBlock>()
    }
}
