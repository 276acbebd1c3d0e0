/*
 * Handles the quit button: the leader is refused with a message. Any other member quits the team,
 * has their own inventory closed and triggers a refresh of the info menu for the remaining team
 * players.
 */
package org.pelreren.ersha.dungeon.common.team

import org.pelreren.ersha.dungeon.common.team.type.TeamOperationType
import org.pelreren.ersha.dungeon.taboolib.module.ui.ClickEvent

internal class TeamInterfaceInfosOpenToPlayerClosure2x5(
    private val team: Team,
    private val infos: TeamInterface.Infos
) :
    (ClickEvent) -> Unit {
    override fun invoke(event: ClickEvent) {
        val clicker = event.clicker
        // 退出队伍
        if (clicker.uniqueId == team.leader) {
            clicker.sendMessage("§f你是队长无法退出队伍")
            return
        }

        team.playerOperation(clicker.uniqueId, TeamOperationType.QUIT)
        clicker.closeInventory()
        infos.updateTeamPlayers(team)
    }
}
