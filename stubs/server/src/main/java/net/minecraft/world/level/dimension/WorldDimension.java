// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.level.dimension): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.dimension;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class WorldDimension {
    public static final ResourceKey<WorldDimension> b = null, c = null, d = null;

    /** The dimension type. */
    public Holder<DimensionManager> a() {
        return null;
    }

    public Holder<DimensionManager> type() {
        return null;
    }

    /** The dimension type on 1.17, the generator from 1.18.2 on: typed by the caller. */
    public <T> T b() {
        return null;
    }

    /** The generator. */
    public ChunkGenerator c() {
        return null;
    }
}
