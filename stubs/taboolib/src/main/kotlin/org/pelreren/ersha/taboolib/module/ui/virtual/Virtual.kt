// Stand-in for TabooLib's virtual inventories: inventories only a viewer's client shows, routed back to their menus.
package org.pelreren.ersha.taboolib.module.ui.virtual

import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.pelreren.ersha.taboolib.module.ui.MenuHolder
import org.pelreren.ersha.taboolib.module.ui.MenuListener

/** An inventory shown to one viewer; the menus here build plain server inventories, so none is one. */
interface VirtualInventory : Inventory

/** A virtual inventory opened to [viewer]. */
class RemoteInventory internal constructor(val viewer: Player)

fun Player.openVirtualInventory(inventory: VirtualInventory): RemoteInventory {
    /**
     * This opens an ordinary server inventory, not a packet-only one as TabooLib does, so the
     * server's click events reach MenuListener.
     */
    openInventory(inventory)
    return RemoteInventory(this)
}

/** Sends the viewer's clicks in this inventory to [holder]'s menu until it is closed. */
fun RemoteInventory.inject(holder: MenuHolder) {
    MenuListener.injected[viewer.name] = holder
}
