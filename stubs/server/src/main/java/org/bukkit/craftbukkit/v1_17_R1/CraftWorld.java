// Stand-in for Minecraft 1.17 (org.bukkit.craftbukkit.v1_17_R1): compile-only, not reached on the 1.12.2 stand-in.
package org.bukkit.craftbukkit.v1_17_R1;

import net.minecraft.server.level.WorldServer;
import org.bukkit.World;

public abstract class CraftWorld implements World {
    /**
     * Always null here; CraftBukkit returns the world's handle.
     */
    public WorldServer getHandle() {
        return null;
    }
}
