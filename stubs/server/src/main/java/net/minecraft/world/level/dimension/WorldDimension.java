// Stand-in for Minecraft 1.17 (net.minecraft.world.level.dimension): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class WorldDimension {
    public static final ResourceKey<WorldDimension> b = null;
    public static final ResourceKey<WorldDimension> c = null;
    public static final ResourceKey<WorldDimension> d = null;

    public DimensionManager b() {
        return null;
    }

    public ChunkGenerator c() {
        return null;
    }
}
