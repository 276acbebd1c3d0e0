/*
 * Handles the create-team button. A player already in a team is refused; otherwise a team is
 * created for them and the menu is closed. The team interface is then reopened for them.
 */
package org.pelreren.ersha.dungeon.common.team

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.taboolib.module.ui.ClickEvent

internal object TeamInterfaceTeamsOpenToPlayerClosure1x4 :
    (ClickEvent) -> Unit {
    override fun invoke(event: ClickEvent) {
        val clicker = event.clicker
        // 创建队伍
        if (DungeonPlus.teamManager.getTeam(clicker) != null) {
            clicker.sendMessage("§f你已经有一个队伍")
            return
        }

        Team.create(clicker)
        clicker.closeInventory()
        // The reopen is deferred through submit instead of being called inside the click handler.
        submit {
            DungeonPlus.teamManager.interfaceApi.openToPlayer(clicker)
        }
    }
}
