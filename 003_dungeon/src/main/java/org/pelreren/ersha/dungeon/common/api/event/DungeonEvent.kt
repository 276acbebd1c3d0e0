/*
 * Pairs a Dungeon with a plugin dungeon event for EventImpl; unlike the entity and player
 * wrappers, async here defaults to false.
 */
package org.pelreren.ersha.dungeon.common.api.event

import org.pelreren.ersha.dungeon.common.api.event.impl.EventImpl
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonEvent
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class DungeonEvent(
    val dungeon: Dungeon, val event: PluginDungeonEvent, async: Boolean = false
) : EventImpl<PluginDungeonEvent>(event, async)
