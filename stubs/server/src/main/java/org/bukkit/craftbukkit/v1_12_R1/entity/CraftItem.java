// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.entity.CraftItem): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private ItemStack stack;
    private int pickupDelay;

    public CraftItem(CraftServer server, UUID uuid, Location location, ItemStack stack) {
        super(server, EntityType.DROPPED_ITEM, uuid, location);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        // A copy, so changes leave the dropped item alone; CraftBukkit returns a mirror that
        // writes through.
        return stack.clone();
    }

    @Override
    public int getPickupDelay() {
        return pickupDelay;
    }

    @Override
    public void setPickupDelay(int delay) {
        this.pickupDelay = Math.min(delay, Short.MAX_VALUE);
    }

    @Override
    public String getName() {
        return getCustomName() != null ? getCustomName() : "item.item." + stack.getType().name().toLowerCase();
    }
}
