// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): only the members this project calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public String getTitle() {
        return getTopInventory().getTitle();
    }

    /** The item at a raw slot: top inventory first, then the player's. */
    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) {
            return null;
        }
        int top = getTopInventory().getSize();
        // Bukkit remaps the bottom slots so the hotbar comes last; this stub only subtracts the
        // top size.
        return rawSlot < top ? getTopInventory().getItem(rawSlot) : getBottomInventory().getItem(rawSlot - top);
    }
}
