// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.level.dimension): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceKey;

public class DimensionManager {
    public static final ResourceKey<DimensionManager> k = null;

    public static final ResourceKey<DimensionManager> m = null;
}
