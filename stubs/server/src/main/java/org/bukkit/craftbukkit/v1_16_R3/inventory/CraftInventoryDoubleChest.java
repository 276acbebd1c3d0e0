// Stand-in for Minecraft 1.16.5 (org.bukkit.craftbukkit.v1_16_R3.inventory): compile-only, not reached on the 1.12.2 stand-in.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.inventory.DoubleChestInventory;

/**
 * Abstract and empty, unlike CraftBukkit's concrete class.
 */
public abstract class CraftInventoryDoubleChest implements DoubleChestInventory {
}
