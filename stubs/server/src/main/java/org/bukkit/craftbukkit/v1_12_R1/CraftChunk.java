// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.CraftChunk): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x;
    private final int z;

    public CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Entity[] getEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : world.getEntities()) {
            Location l = e.getLocation();
            if (l.getBlockX() >> 4 == x && l.getBlockZ() >> 4 == z) {
                out.add(e);
            }
        }
        return out.toArray(new Entity[0]);
    }

    @Override
    public boolean unload(boolean save) {
        return world.unloadChunk(x, z, save);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftChunk && ((CraftChunk) o).world == world && ((CraftChunk) o).x == x && ((CraftChunk) o).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, z);
    }

    @Override
    public String toString() {
        return "CraftChunk{x=" + x + "z=" + z + "}";
    }
}
