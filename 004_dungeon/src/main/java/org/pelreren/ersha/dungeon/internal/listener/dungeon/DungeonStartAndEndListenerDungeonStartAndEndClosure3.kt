package org.pelreren.ersha.dungeon.internal.listener.dungeon

import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

internal class DungeonStartAndEndListenerDungeonStartAndEndClosure3(private val dungeon: Dungeon) : (Dungeon) -> Unit {
    /**
     * The interacts come from the argument, while the dungeon passed on is the captured one.
     */
    override fun invoke(it: Dungeon) {
        // Every second: Entity_Area interacts check the entities in their areas.
        it.dungeonContent.dungeonInteract.trigger("Entity_Area", dungeon, null)
    }
}
