// Stand-in for Minecraft 1.13.2 (net.minecraft.server.v1_13_R2): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_13_R2;

import org.bukkit.craftbukkit.v1_13_R2.CraftWorld;
import org.bukkit.generator.ChunkGenerator;

public class WorldServer extends World {
    public final DimensionManager dimension;
    public EntityTracker tracker;

    /**
     * Keeps only the dimension; getters here give null, whereas the real world builds and returns
     * its data, CraftWorld and chunks.
     */
    public WorldServer(MinecraftServer server, IDataManager dataManager, PersistentCollection persistentCollection,
                       WorldData worldData, DimensionManager dimension, MethodProfiler profiler,
                       org.bukkit.World.Environment env, ChunkGenerator generator) {
        this.dimension = dimension;
    }

    public WorldServer i_() {
        return this;
    }

    /** The village data. */
    public PersistentVillage af() {
        return null;
    }

    public void a(WorldSettings settings) {
    }

    public void addIWorldAccess(IWorldAccess access) {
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

    public BlockPosition getSpawn() {
        return null;
    }
}
