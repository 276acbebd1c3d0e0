// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

public class BiomeManager {
    /** The biome zoom seed of a world seed. */
    public static long a(long seed) {
        return 0L;
    }
}
