// Stand-in for Minecraft 1.14.4 (net.minecraft.server.v1_14_R1): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_14_R1;

import java.util.concurrent.Executor;
import org.bukkit.craftbukkit.v1_14_R1.CraftWorld;
import org.bukkit.generator.ChunkGenerator;

public class WorldServer extends World {
    /**
     * Builds nothing, and getters give null; the real world creates its CraftWorld, data and
     * chunks.
     */
    public WorldServer(MinecraftServer server, Executor executor, WorldNBTStorage storage, WorldData worldData,
                       DimensionManager dimension, MethodProfiler profiler, WorldLoadListener loadListener,
                       org.bukkit.World.Environment env, ChunkGenerator generator) {
    }

    public WorldProvider getWorldProvider() {
        return null;
    }

    public WorldData getWorldData() {
        return null;
    }

    public void setSpawnFlags(boolean allowMonsters, boolean allowAnimals) {
    }

    public CraftWorld getWorld() {
        return null;
    }

    public ChunkProviderServer getChunkProvider() {
        return null;
    }
}
