/*
 * Handles the disband button, and only the team leader passes the check. It first asks infos to
 * refresh with close set, which closes the info menu for team players viewing it, and then sends
 * DISBAND for the team.
 */
package org.pelreren.ersha.dungeon.common.team

import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.taboolib.module.ui.ClickEvent

internal class TeamInterfaceInfosOpenToPlayerClosure2x4(
    private val team: Team,
    private val infos: TeamInterface.Infos
) : (ClickEvent) -> Unit {
    override fun invoke(event: ClickEvent) {
        val clicker = event.clicker
        // 解散队伍
        if (clicker.uniqueId != team.leader) {
            clicker.sendMessage("§f你不是队长无法这么做")
            return
        }

        infos.updateTeamPlayers(team, true)
        team.playerOperation(clicker.uniqueId, TeamOperationType.DISBAND)
    }
}
