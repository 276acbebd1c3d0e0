// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Slots of item stacks; an empty slot holds null. Items are copied in, and handed out as the stored stack. */
public class CraftInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryType type;
    private final String title;
    private final InventoryHolder holder;
    private final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();

    public CraftInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title == null ? type.getDefaultTitle() : title;
    }

    static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    /** The stored stack in a slot (null or air when empty). */
    protected ItemStack raw(int index) {
        return items[index];
    }

    protected void rawSet(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = raw(index);
        return isEmpty(item) ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        rawSet(index, isEmpty(item) ? null : item.clone());
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            if (isEmpty(item)) {
                continue;
            }
            int remaining = item.getAmount();
            int max = Math.max(1, item.getMaxStackSize());
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack there = raw(slot);
                if (!isEmpty(there) && there.isSimilar(item) && there.getAmount() < max) {
                    int moved = Math.min(remaining, max - there.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (isEmpty(raw(slot))) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(remaining, max));
                    rawSet(slot, put);
                    remaining -= put.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** How many slots addItem may fill (all of them; the player's inventory keeps armor out). */
    protected int storageSize() {
        return getSize();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[getSize()];
        for (int i = 0; i < out.length; i++) {
            out[i] = getItem(i);
        }
        return out;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (isEmpty(raw(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Takes the given stacks out (matching by isSimilar); what could not be found is returned by index. */
    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            if (isEmpty(item)) {
                continue;
            }
            int toRemove = item.getAmount();
            for (int slot = 0; slot < getSize() && toRemove > 0; slot++) {
                ItemStack there = raw(slot);
                if (!isEmpty(there) && there.isSimilar(item)) {
                    int taken = Math.min(toRemove, there.getAmount());
                    toRemove -= taken;
                    if (taken == there.getAmount()) {
                        rawSet(slot, null);
                    } else {
                        there.setAmount(there.getAmount() - taken);
                    }
                }
            }
            if (toRemove > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(toRemove);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getStorageContents() {
        ItemStack[] out = new ItemStack[storageSize()];
        for (int i = 0; i < out.length; i++) {
            out[i] = getItem(i);
        }
        return out;
    }

    /** Where the inventory's block is, when its holder is a block. */
    @Override
    public Location getLocation() {
        return holder instanceof BlockState ? ((BlockState) holder).getLocation() : null;
    }

    @Override
    public void clear() {
        for (int i = 0; i < getSize(); i++) {
            rawSet(i, null);
        }
    }

    @Override
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        // The iterator runs over a copy of the contents, so changes made through it never reach
        // the inventory, unlike CraftBukkit's, which writes back.
        List<ItemStack> list = new ArrayList<>(Arrays.asList(getContents()));
        return list.iterator();
    }
}
