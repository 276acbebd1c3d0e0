// Stand-in for Minecraft 1.17 (org.bukkit.craftbukkit.v1_17_R1.generator): compile-only, not reached on the 1.12.2 stand-in.
package org.bukkit.craftbukkit.v1_17_R1.generator;

import net.minecraft.world.level.dimension.DimensionManager;
import net.minecraft.world.level.storage.Convertable;
import net.minecraft.world.level.storage.IWorldDataServer;
import org.bukkit.World;
import org.bukkit.generator.WorldInfo;

public class CraftWorldInfo implements WorldInfo {
    /**
     * Ignores all its arguments, whereas CraftBukkit takes the name, seed and environment from
     * them.
     */
    public CraftWorldInfo(IWorldDataServer worldData, Convertable.ConversionSession session, World.Environment environment,
                          DimensionManager dimension) {
    }
}
