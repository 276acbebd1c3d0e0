// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.block.CraftChest): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.block;

import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.inventory.Inventory;

/** A chest's state; its inventory is the chest's own (kept by the world at that position). */
public class CraftChest extends CraftBlockState implements Chest {
    public CraftChest(CraftBlock block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        // Single chests only; CraftBukkit joins double chests.
        return ((CraftWorld) block.getWorld()).chestInventory(block.getX(), block.getY(), block.getZ(), this);
    }
}
