// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.ItemStack): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import org.bukkit.Material;

/** A server-side item: type, count, damage and its NBT tag (null when none). */
public final class ItemStack {
    private final Material type;
    private final int count;
    private final int damage;
    private NBTTagCompound tag;

    public ItemStack(Material type, int count, int damage) {
        this.type = type;
        this.count = count;
        this.damage = damage;
    }

    /** The host's own accessors for the copy back to Bukkit. */
    public Material type() {
        return type;
    }

    public int count() {
        return count;
    }

    public int damage() {
        return damage;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public NBTTagCompound getTag() {
        return tag;
    }

    public void setTag(NBTTagCompound tag) {
        this.tag = tag;
    }
}
