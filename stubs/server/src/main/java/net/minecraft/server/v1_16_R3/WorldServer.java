// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

import java.util.List;
import java.util.concurrent.Executor;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;

public class WorldServer extends World {
    public org.bukkit.generator.ChunkGenerator generator;

    public WorldServer(MinecraftServer server, Executor executor, Convertable.ConversionSession session,
                       IWorldDataServer worldData, ResourceKey<World> key, DimensionManager dimension,
                       WorldLoadListener loadListener, ChunkGenerator chunkGenerator, boolean debug, long biomeSeed,
                       List<?> spawners, boolean tickTime, org.bukkit.World.Environment env,
                       org.bukkit.generator.ChunkGenerator generator) {
        // Only the Bukkit generator is kept and every other argument is ignored, where the real
        // constructor builds the world from them.
        this.generator = generator;
    }

    public ResourceKey<World> getDimensionKey() {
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

    public WorldBorder getWorldBorder() {
        return null;
    }

    /** Adds this world's details to a crash report. */
    public void a(CrashReport report) {
    }
}
