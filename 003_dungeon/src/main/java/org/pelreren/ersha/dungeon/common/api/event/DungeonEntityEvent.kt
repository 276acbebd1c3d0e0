/*
 * Wraps a Bukkit EntityEvent together with a Dungeon, passing the source event and async flag up
 * to EventImpl.
 */
package org.pelreren.ersha.dungeon.common.api.event

import org.bukkit.entity.Entity
import org.bukkit.event.entity.EntityEvent
import org.pelreren.ersha.dungeon.common.api.event.impl.EventImpl
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class DungeonEntityEvent(
    val dungeon: Dungeon, sourceEvent: EntityEvent, async: Boolean
) : EventImpl<EntityEvent>(sourceEvent, async) {

    /**
     * Read from the source event once, when the wrapper is built.
     */
    val entity: Entity = sourceEvent.entity

}
