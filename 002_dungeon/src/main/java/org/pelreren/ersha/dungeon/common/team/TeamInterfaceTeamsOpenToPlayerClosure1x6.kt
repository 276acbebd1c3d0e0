/*
 * Handles the next-page button of the team list. When a later page exists, it advances the Linked
 * menu by a page and reopens it for the clicker.
 */
package org.pelreren.ersha.dungeon.common.team

import org.pelreren.ersha.dungeon.taboolib.module.ui.ClickEvent
import org.pelreren.ersha.dungeon.taboolib.module.ui.type.Linked

internal class TeamInterfaceTeamsOpenToPlayerClosure1x6(
    private val openMenu: Linked<Team>
) : (ClickEvent) -> Unit {
    override fun invoke(event: ClickEvent) {
        if (openMenu.hasNextPage()) {
            openMenu.page(openMenu.page + 1)
            event.clicker.openInventory(openMenu.build())
        }
    }
}
