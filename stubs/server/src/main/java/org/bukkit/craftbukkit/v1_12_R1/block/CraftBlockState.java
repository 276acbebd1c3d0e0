// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.block.CraftBlockState): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.material.MaterialData;

/** A copy of a block's type and data; update() writes it back. */
public class CraftBlockState implements BlockState {
    protected final CraftBlock block;
    private Material type;
    private byte data;

    public CraftBlockState(CraftBlock block) {
        this.block = block;
        this.type = block.getType();
        this.data = block.getData();
    }

    @Override
    public MaterialData getData() {
        return new MaterialData(type, data);
    }

    @Override
    public void setData(MaterialData data) {
        this.type = data.getItemType();
        this.data = data.getData();
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }

    /** Writes the copy back; without force only while the block is still of the copied type. */
    @Override
    public boolean update(boolean force) {
        // The write below skips physics, which CraftBukkit's update applies.
        if (!force && block.getType() != type) {
            return false;
        }
        ((CraftWorld) block.getWorld()).setBlockAt(block.getX(), block.getY(), block.getZ(), type, data);
        return true;
    }
}
