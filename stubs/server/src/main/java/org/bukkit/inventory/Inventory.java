// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): only the members this project calls.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    String getTitle();

    InventoryType getType();

    InventoryHolder getHolder();

    /** The item in a slot, or null when the slot is empty. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    ItemStack[] getContents();

    ItemStack[] getStorageContents();

    org.bukkit.Location getLocation();

    int firstEmpty();

    void clear();

    List<HumanEntity> getViewers();
}
