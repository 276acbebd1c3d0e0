/*
 * Wraps a plugin team event for EventImpl without holding any Dungeon; async defaults to false.
 */
package org.pelreren.ersha.dungeon.common.api.event

import org.pelreren.ersha.dungeon.common.api.event.impl.EventImpl
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonTeamEvent

class DungeonTeamEvent(
    val event: PluginDungeonTeamEvent, async: Boolean = false
) : EventImpl<PluginDungeonTeamEvent>(event, async)
