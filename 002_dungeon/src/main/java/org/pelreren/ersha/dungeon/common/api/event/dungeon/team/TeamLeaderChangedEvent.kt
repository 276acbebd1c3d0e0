/*
 * Event carrying a team with its previous and new leader, either of which may be null. Its static
 * HandlerList is exposed through a @JvmStatic getHandlerList, the static method Bukkit looks up
 * when registering listeners.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon.team

import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonTeamEvent
import org.pelreren.ersha.dungeon.common.team.Team

/**
 * 组队相关的事件
 * 队长变动
 *
 * @param team 队伍
 * @param old 之前的队长
 * @param new 现在的队长
 */
class TeamLeaderChangedEvent(override val team: Team, val old: Player?, val new: Player?) :
    PluginDungeonTeamEvent(team) {//队长变动

    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {

        private val handlerList = HandlerList()

        @JvmStatic
        fun getHandlerList() = handlerList

    }
}
