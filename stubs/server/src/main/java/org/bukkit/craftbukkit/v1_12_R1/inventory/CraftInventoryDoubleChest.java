// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryDoubleChest): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Two chest inventories seen as one: slots of the left side first, then the right side's. */
public class CraftInventoryDoubleChest extends CraftInventory implements DoubleChestInventory {
    private final CraftInventory left;
    private final CraftInventory right;

    public CraftInventoryDoubleChest(InventoryHolder holder, CraftInventory left, CraftInventory right) {
        super(holder, InventoryType.CHEST, 0, "Large chest");
        this.left = left;
        this.right = right;
    }

    @Override
    protected ItemStack raw(int index) {
        return index < left.getSize() ? left.raw(index) : right.raw(index - left.getSize());
    }

    @Override
    protected void rawSet(int index, ItemStack item) {
        if (index < left.getSize()) {
            left.rawSet(index, item);
        } else {
            right.rawSet(index - left.getSize(), item);
        }
    }

    @Override
    public int getSize() {
        return left.getSize() + right.getSize();
    }

    @Override
    public Inventory getLeftSide() {
        return left;
    }

    @Override
    public Inventory getRightSide() {
        return right;
    }
}
