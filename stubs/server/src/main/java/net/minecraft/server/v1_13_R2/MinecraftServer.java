// Stand-in for Minecraft 1.13.2 (net.minecraft.server.v1_13_R2): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_13_R2;

import com.mojang.datafixers.DataFixer;
import java.util.HashMap;
import java.util.Map;

public abstract class MinecraftServer {
    public final Map<DimensionManager, WorldServer> worldServer = new HashMap<>();
    public MethodProfiler methodProfiler;
    public DataFixer dataConverterManager;

    /**
     * Does nothing here; the real server converts old world saves.
     */
    public void convertWorld(String name) {
    }

    public Iterable<WorldServer> getWorlds() {
        return worldServer.values();
    }
}
