/*
 * Handles the previous-page button of the member list. When an earlier page exists, it steps the
 * shared Linked menu back one page and opens the rebuilt inventory for the clicker.
 */
package org.pelreren.ersha.dungeon.common.team

import org.pelreren.ersha.dungeon.taboolib.module.ui.ClickEvent
import org.pelreren.ersha.dungeon.taboolib.module.ui.type.Linked
import java.util.UUID

internal class TeamInterfaceInfosOpenToPlayerClosure2x6(
    private val openMenu: Linked<UUID>
) :
    (ClickEvent) -> Unit {
    override fun invoke(event: ClickEvent) {
        // On the first page the click has no effect.
        if (openMenu.hasPreviousPage()) {
            openMenu.page(openMenu.page - 1)
            event.clicker.openInventory(openMenu.build())
        }
    }
}
