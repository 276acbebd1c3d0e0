// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import joptsimple.OptionSet;

public abstract class MinecraftServer {
    public final Map<ResourceKey<World>, WorldServer> worldServer = new HashMap<>();
    public Executor executorService;
    public WorldLoadListenerFactory worldLoadListenerFactory;
    public DataPackResources dataPackResources;
    public IRegistryCustom customRegistry;
    public DataPackConfiguration datapackconfiguration;
    public SaveData saveData;
    public OptionSet options;

    public static void convertWorld(Convertable.ConversionSession session) {
    }

    public String getServerModName() {
        // Null here, where the real server returns its brand name.
        return null;
    }

    public Optional<String> getModded() {
        return Optional.empty();
    }

    /**
     * An empty body here; the real method loads the chunks around the world's spawn.
     */
    public void loadSpawn(WorldLoadListener listener, WorldServer world) {
    }
}
