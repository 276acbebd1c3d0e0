// Stand-in for the Bukkit API (org.bukkit.block.Chest): only the members this project calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Chest extends Container {
    Inventory getBlockInventory();
}
