// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import net.minecraft.server.v1_12_R1.NBTTagCompound;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Copies between Bukkit item stacks and server-side ones; the item tag travels with the copy. */
public final class CraftItemStack {
    private CraftItemStack() {
    }

    public static net.minecraft.server.v1_12_R1.ItemStack asNMSCopy(ItemStack original) {
        if (original == null || original.getType() == Material.AIR) {
            return new net.minecraft.server.v1_12_R1.ItemStack(Material.AIR, 0, 0);
        }
        net.minecraft.server.v1_12_R1.ItemStack stack = new net.minecraft.server.v1_12_R1.ItemStack(original.getType(),
                original.getAmount(), original.getDurability());
        if (original.hasItemMeta()) {
            NBTTagCompound tag = ((CraftMetaItem) original.getItemMeta()).toTag();
            stack.setTag(tag.isEmpty() ? null : tag);
        }
        return stack;
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_12_R1.ItemStack original) {
        if (original == null || original.type() == Material.AIR) {
            return new ItemStack(Material.AIR);
        }
        ItemStack stack = new ItemStack(original.type(), original.count(), (short) original.damage());
        if (original.hasTag()) {
            // Only the two book materials get their own meta kind in this stub, while CraftBukkit
            // picks the meta kind that matches the material.
            CraftMetaItem meta = (CraftMetaItem) CraftItemFactory.instance().getItemMeta(original.type());
            meta.applyTag(original.getTag());
            stack.setItemMeta(meta);
        }
        return stack;
    }
}
