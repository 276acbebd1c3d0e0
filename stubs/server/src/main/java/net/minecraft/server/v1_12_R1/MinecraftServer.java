// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.MinecraftServer): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;

/** The server behind CraftServer: its loaded worlds (the ones that tick), profiler and data converter. */
public class MinecraftServer {
    public final List<WorldServer> worlds = new CopyOnWriteArrayList<>();
    public final MethodProfiler methodProfiler = new MethodProfiler();
    public final DataConverterManager dataConverterManager = new DataConverterManager();
    public final CraftServer server;

    public MinecraftServer(CraftServer server) {
        this.server = server;
    }
}
