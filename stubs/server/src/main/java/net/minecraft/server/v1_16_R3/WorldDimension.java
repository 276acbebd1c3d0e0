// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

public class WorldDimension {
    public static final ResourceKey<WorldDimension> OVERWORLD = null;
    public static final ResourceKey<WorldDimension> THE_NETHER = null;
    public static final ResourceKey<WorldDimension> THE_END = null;

    public DimensionManager b() {
        return null;
    }

    public ChunkGenerator c() {
        return null;
    }
}
