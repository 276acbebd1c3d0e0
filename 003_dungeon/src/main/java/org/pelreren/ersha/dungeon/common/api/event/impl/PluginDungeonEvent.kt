package org.pelreren.ersha.dungeon.common.api.event.impl

import org.bukkit.event.Event
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

/**
 * 副本事件
 */
abstract class PluginDungeonEvent constructor(
    var dungeon: Dungeon
) : Event()
