// Stand-in for the Bukkit API (org.bukkit.inventory.DoubleChestInventory): only the members this project calls.
package org.bukkit.inventory;

public interface DoubleChestInventory extends Inventory {
    Inventory getLeftSide();

    Inventory getRightSide();
}
