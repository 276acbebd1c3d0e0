/*
 * Reports a CREATE or DISBAND state change for the given team. handlerList is made static through
 * @JvmStatic, which Bukkit needs in order to register listeners for this class.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon.team

import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.StatsType
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonTeamEvent
import org.pelreren.ersha.dungeon.common.team.Team

class TeamStateEvent(
    override val team: Team,
    val type: StatsType
) : PluginDungeonTeamEvent(team) {
    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }
}
