/*
 * Event reporting a change to a team's players: the UUID is always present, the Player may be
 * null, and the ChangedType names the kind of change.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon.team

import java.util.UUID

import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.ChangedType
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonTeamEvent
import org.pelreren.ersha.dungeon.common.team.Team

/**
 * 队伍相关的事件
 * 玩家变动
 *
 * @param team 队伍
 * @param player 玩家对象
 * @param uniqueId 玩家的唯一id
 * @param type 变动类型
 */
class TeamPlayerChangedEvent(override val team: Team, val player: Player?, val uniqueId: UUID, val type: ChangedType) :
    PluginDungeonTeamEvent(team) {

    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {

        /**
         * This list is separate from the leader-change event's, so each event reaches only its own
         * listeners.
         */
        private val handlerList = HandlerList()

        @JvmStatic
        fun getHandlerList() = handlerList

    }

}
