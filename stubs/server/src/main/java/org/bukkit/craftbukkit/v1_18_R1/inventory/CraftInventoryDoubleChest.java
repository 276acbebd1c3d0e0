// Stand-in for Minecraft 1.18.1 (org.bukkit.craftbukkit.v1_18_R1.inventory): compile-only, not reached on the 1.12.2 stand-in.
package org.bukkit.craftbukkit.v1_18_R1.inventory;

import org.bukkit.inventory.DoubleChestInventory;

/**
 * Abstract and empty, unlike CraftBukkit's concrete class.
 */
public abstract class CraftInventoryDoubleChest implements DoubleChestInventory {
}
