// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.server.level): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.Executor;
import net.minecraft.CrashReport;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.WorldLoadListener;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.level.MobSpawner;
import net.minecraft.world.level.World;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionManager;
import net.minecraft.world.level.dimension.WorldDimension;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.storage.Convertable;
import net.minecraft.world.level.storage.IWorldDataServer;
import org.bukkit.generator.BiomeProvider;

/** One class for several versions: a member's name (and a constructor's form) is the one a version gives it. */
public class WorldServer extends World {
    public org.bukkit.generator.ChunkGenerator generator;
    /** The entity manager, by version. */
    public PersistentEntitySectionManager G, O, P, L, M;

    /**
     * All four constructors here ignore their arguments, so generator and the entity managers stay
     * null; the server's constructors build the world from them.
     */
    public WorldServer(MinecraftServer server, Executor executor, Convertable.ConversionSession session,
                       IWorldDataServer worldData, ResourceKey<World> key, DimensionManager dimension,
                       WorldLoadListener loadListener, ChunkGenerator chunkGenerator, boolean debug, long biomeSeed,
                       List<MobSpawner> spawners, boolean tickTime, org.bukkit.World.Environment env,
                       org.bukkit.generator.ChunkGenerator generator, BiomeProvider biomeProvider) {
    }

    public WorldServer(MinecraftServer server, Executor executor, Convertable.ConversionSession session,
                       IWorldDataServer worldData, ResourceKey<World> key, Holder<DimensionManager> dimension,
                       WorldLoadListener loadListener, ChunkGenerator chunkGenerator, boolean debug, long biomeSeed,
                       List<MobSpawner> spawners, boolean tickTime, org.bukkit.World.Environment env,
                       org.bukkit.generator.ChunkGenerator generator, BiomeProvider biomeProvider) {
    }

    public WorldServer(MinecraftServer server, Executor executor, Convertable.ConversionSession session,
                       IWorldDataServer worldData, ResourceKey<World> key, WorldDimension dimension,
                       WorldLoadListener loadListener, boolean debug, long biomeSeed, List<MobSpawner> spawners,
                       boolean tickTime, org.bukkit.World.Environment env, org.bukkit.generator.ChunkGenerator generator,
                       BiomeProvider biomeProvider) {
    }

    public WorldServer(MinecraftServer server, Executor executor, Convertable.ConversionSession session,
                       IWorldDataServer worldData, ResourceKey<World> key, WorldDimension dimension,
                       WorldLoadListener loadListener, boolean debug, long biomeSeed, List<MobSpawner> spawners,
                       boolean tickTime, RandomSequences randomSequences, org.bukkit.World.Environment env,
                       org.bukkit.generator.ChunkGenerator generator, BiomeProvider biomeProvider) {
    }

    /** The version's CraftWorld. */
    public org.bukkit.World getWorld() {
        // Returns null here; CraftBukkit's returns the CraftWorld made for this world.
        return null;
    }

    public ResourceKey<World> getDimensionKey() {
        return null;
    }

    public ResourceKey<World> aa() {
        return null;
    }

    /**
     * Empty here, as is a(boolean, boolean), so nothing changes; the server's sets whether
     * monsters and animals may spawn.
     */
    public void setSpawnFlags(boolean allowMonsters, boolean allowAnimals) {
    }

    public void a(boolean allowMonsters, boolean allowAnimals) {
    }

    /**
     * Returns null here, as does k(); the server's returns the world's chunk source.
     */
    public ChunkProviderServer getChunkProvider() {
        return null;
    }

    public ChunkProviderServer k() {
        return null;
    }

    public WorldBorder getWorldBorder() {
        return null;
    }

    public WorldBorder p_() {
        return null;
    }

    public WorldBorder q_() {
        return null;
    }

    public WorldBorder B_() {
        return null;
    }

    public RandomSequences H() {
        return null;
    }

    /** Adds this world's details to a crash report. */
    public void a(CrashReport report) {
    }
}
