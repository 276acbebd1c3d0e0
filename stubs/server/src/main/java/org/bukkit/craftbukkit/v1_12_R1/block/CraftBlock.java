// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.block.CraftBlock): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.block;

import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;

/** A position in a world; type and data are read from and written to the world's block store. */
public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.getTypeAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        // No block physics is applied here, unlike CraftBukkit's setType, which applies physics.
        world.setBlockAt(x, y, z, type, (byte) 0);
    }

    @Override
    public byte getData() {
        return world.getDataAt(x, y, z);
    }

    @Override
    public void setData(byte data) {
        world.setBlockAt(x, y, z, getType(), data);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public World getWorld() {
        return world;
    }

    /** A snapshot; a chest's snapshot gives access to the chest's inventory. */
    @Override
    public BlockState getState() {
        // Only chests get their own state here; CraftBukkit also gives other tile blocks, such as
        // furnaces and signs, their own state classes.
        Material type = getType();
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            return new CraftChest(this);
        }
        return new CraftBlockState(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CraftBlock)) {
            return false;
        }
        CraftBlock b = (CraftBlock) o;
        return b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "CraftBlock{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}";
    }
}
