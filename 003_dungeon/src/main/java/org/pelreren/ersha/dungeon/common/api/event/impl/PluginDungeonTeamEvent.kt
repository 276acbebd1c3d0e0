package org.pelreren.ersha.dungeon.common.api.event.impl

import org.bukkit.event.Event
import org.pelreren.ersha.dungeon.common.team.Team

/**
 * 队伍事件
 */
abstract class PluginDungeonTeamEvent(open val team: Team) : Event()
