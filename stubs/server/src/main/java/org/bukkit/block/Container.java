// Stand-in for the Bukkit API (org.bukkit.block.Container): only the members this project calls.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
}
