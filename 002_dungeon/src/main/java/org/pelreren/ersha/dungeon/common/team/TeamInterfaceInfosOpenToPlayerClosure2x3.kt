/*
 * Handles a click on a member entry in the team info menu, and only the team leader may act on the
 * clicked member's UUID. A shift right-click hands leadership to that member, but only if they are
 * online. A plain right-click kicks the member. Either branch then refreshes the info menu for
 * team players through infos.
 */
package org.pelreren.ersha.dungeon.common.team

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.taboolib.module.ui.ClickEvent
import org.pelreren.ersha.dungeon.taboolib.module.ui.ClickType
import org.pelreren.ersha.dungeon.taboolib.module.ui.type.Linked
import org.pelreren.ersha.dungeon.utils.getPlayer
import java.util.UUID

internal class TeamInterfaceInfosOpenToPlayerClosure2x3(
    private val team: Team,
    private val infos: TeamInterface.Infos,
    private val openMenu: Linked<UUID>
) :
    (ClickEvent, UUID) -> Unit {
    override fun invoke(event: ClickEvent, element: UUID) {
        // The click is cancelled before any check, so the item stays put even when the click is
        // then ignored or refused.
        event.isCancelled = true

        val clicker = event.clicker
        if (event.clickType != ClickType.CLICK) return
        val click = event.clickEvent()

        if (clicker.uniqueId != team.leader) {
            clicker.sendMessage("§f你不是队长无法这么做")
            return
        }

        // Left clicks by the leader do nothing.
        if (!click.isRightClick()) return

        if (click.isShiftClick()) {
            // 移交队长
            element.getPlayer()?.also {
                team.playerOperation(element, TeamOperationType.LEADER_TRANSFER)
                infos.updateTeamPlayers(team)
            } ?: clicker.sendMessage("§f该队员不在线无法转让队长")
            return
        }

        // 踢出队伍
        val teamPlayer = Bukkit.getOfflinePlayer(element)
        // Matching the title closes only this menu, so any other inventory the kicked player has
        // open stays open.
        if (teamPlayer.isOnline && teamPlayer is Player && teamPlayer.openInventory.title == openMenu.title) {
            teamPlayer.closeInventory()
        }
        team.playerOperation(element, TeamOperationType.KICK)
        infos.updateTeamPlayers(team)
    }
}
