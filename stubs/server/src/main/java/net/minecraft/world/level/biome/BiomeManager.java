// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.level.biome): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.biome;

public class BiomeManager {
    /** The biome zoom seed of a world seed. */
    public static long a(long seed) {
        return 0L;
    }
}
