/*
 * Handles a click on a team entry in the team list. Players who already belong to a team are
 * refused, and so are teams already disbanded. Otherwise the clicker is passed to the team's
 * request.
 */
package org.pelreren.ersha.dungeon.common.team

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.module.ui.ClickEvent

internal object TeamInterfaceTeamsOpenToPlayerClosure1x3 : (ClickEvent, Team) -> Unit {
    override fun invoke(event: ClickEvent, element: Team) {
        // Cancelled first so the item stays put even when the join is refused.
        event.isCancelled = true

        val clicker = event.clicker
        // 加入/申请加入队伍
        if (DungeonPlus.teamManager.getTeam(clicker) != null) {
            clicker.sendMessage("§f你已经有一个队伍")
            return
        }

        if (element.disbandState) {
            clicker.sendMessage("§f你选择的队伍已解散")
            return
        }

        element.request(clicker)
    }
}
