// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder): only the members this project calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
