/*
 * Carries a team, its previous leader (which may be null) and the non-null new leader. Bukkit
 * finds listeners through a static getHandlerList, which @JvmStatic on the companion handlerList
 * provides.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon.team

import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonTeamEvent
import org.pelreren.ersha.dungeon.common.team.Team

/**
 * 队伍领袖换人事件
 */
class TeamLeaderChangedEvent constructor(
    override val team: Team,
    val old: Player?,
    val new: Player
) : PluginDungeonTeamEvent(team) {
    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    override fun getHandlers(): HandlerList = handlerList

}
