// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.WorldServer): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.generator.ChunkGenerator;

/**
 * A loaded world. Making one makes its CraftWorld and registers it with the CraftServer (as the
 * real server does); the server ticks it once it is in MinecraftServer.worlds.
 */
public class WorldServer extends World {
    public final int dimension;
    public EntityTracker tracker;
    public boolean savingDisabled;
    private final MinecraftServer server;

    public WorldServer(MinecraftServer server, IDataManager dataManager, WorldData worldData, int dimension,
                       MethodProfiler profiler, org.bukkit.World.Environment env, ChunkGenerator generator) {
        super(dataManager, worldData);
        this.server = server;
        this.dimension = dimension;
        this.world = new CraftWorld(server.server, this, generator, env);
        this.villages = new PersistentVillage(worldData.getName());
        this.tracker = new EntityTracker(this);
        server.server.addWorld(world);
    }

    /** Finishes setting up; returns this world. */
    public World b() {
        return this;
    }

    /** Applies the settings a new world was made with. */
    public void a(WorldSettings settings) {
    }
}
