// Stand-in for Minecraft 1.16.5 (org.bukkit.craftbukkit.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package org.bukkit.craftbukkit.v1_16_R3;

import net.minecraft.server.v1_16_R3.WorldServer;
import org.bukkit.World;

public abstract class CraftWorld implements World {
    public WorldServer getHandle() {
        // Always null here; CraftBukkit returns the world's handle.
        return null;
    }
}
