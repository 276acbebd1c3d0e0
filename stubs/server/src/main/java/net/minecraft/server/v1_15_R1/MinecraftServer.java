// Stand-in for Minecraft 1.15.2 (net.minecraft.server.v1_15_R1): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_15_R1;

import com.mojang.datafixers.DataFixer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class MinecraftServer {
    public final Map<DimensionManager, WorldServer> worldServer = new HashMap<>();
    public MethodProfiler methodProfiler;
    public DataFixer dataConverterManager;
    public Executor executorService;
    public WorldLoadListenerFactory worldLoadListenerFactory;

    public void convertWorld(String name) {
    }

    public Iterable<WorldServer> getWorlds() {
        return worldServer.values();
    }

    /**
     * Empty, like loadSpawn; the real server prepares the world and loads spawn chunks.
     */
    public void initWorld(WorldServer world, WorldData worldData, WorldSettings settings) {
    }

    public void loadSpawn(WorldLoadListener listener, WorldServer world) {
    }
}
