/*
 * Bundles a DungeonContent with a plugin content event, handing that event and the async flag to
 * EventImpl as its source.
 */
package org.pelreren.ersha.dungeon.common.api.event

import org.pelreren.ersha.dungeon.common.api.event.impl.EventImpl
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonContentEvent
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent

class DungeonContentEvent(
    val content: DungeonContent, val event: PluginDungeonContentEvent, async: Boolean
) : EventImpl<PluginDungeonContentEvent>(event, async)
