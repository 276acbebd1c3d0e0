package org.pelreren.ersha.dungeon.common.api.event.impl

import org.bukkit.event.Event
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent

/**
 * 副本内容事件
 */
abstract class PluginDungeonContentEvent(var content: DungeonContent) : Event()
