// Stand-in for Minecraft 1.17-1.18.2 (net.minecraft.world.level.biome): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.biome;

public abstract class WorldChunkManager {
}
