/*
 * Event naming the team, the affected player, and whether they joined, quit or were kicked. All
 * instances share the class's static handler list, so listeners register once per class.
 */
package org.pelreren.ersha.dungeon.common.api.event.dungeon.team

import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.ChangedType
import org.pelreren.ersha.dungeon.common.api.event.impl.PluginDungeonTeamEvent
import org.pelreren.ersha.dungeon.common.team.Team

/**
 * 队伍玩家数量改变事件
 */
class TeamPlayerChangedEvent(
    override val team: Team,
    val player: Player,
    val type: ChangedType
) : PluginDungeonTeamEvent(team) {
    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    override fun getHandlers(): HandlerList = handlerList

}
