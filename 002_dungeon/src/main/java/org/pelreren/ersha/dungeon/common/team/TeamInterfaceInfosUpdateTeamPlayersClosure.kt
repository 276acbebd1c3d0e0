/*
 * Task body that updates the team info menu for each team player who has it open, matched by
 * inventory title. Those players get the menu reopened with fresh contents, or closed when close
 * is true. Players viewing anything else are skipped.
 */
package org.pelreren.ersha.dungeon.common.team

import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.taboolib.common.platform.service.PlatformExecutor

internal class TeamInterfaceInfosUpdateTeamPlayersClosure(
    private val team: Team,
    private val infos: TeamInterface.Infos,
    private val close: Boolean
) :
    (PlatformExecutor.PlatformTask) -> Unit {
    override fun invoke(task: PlatformExecutor.PlatformTask) {
        team.getPlayers(PlayerStateType.ALL).forEach {
            if (it.openInventory.title != infos.title) {
                return@forEach
            }

            if (!close) {
                infos.openToPlayer(it, team)
                return@forEach
            }

            it.closeInventory()
        }
    }
}
