/*
 * Event holding a team and a second team, form. Its companion handlerList, made static by
 * @JvmStatic, is the accessor Bukkit needs to register listeners.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon.team

import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonTeamEvent
import org.pelreren.ersha.dungeon.common.team.Team

class TeamMergeEvent(
    override val team: Team,
    val form: Team
) : PluginDungeonTeamEvent(team) {
    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    override fun getHandlers(): HandlerList = handlerList
}
