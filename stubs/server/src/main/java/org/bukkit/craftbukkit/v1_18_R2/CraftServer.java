// Stand-in for Minecraft 1.18.2 (org.bukkit.craftbukkit.v1_18_R2): compile-only, not reached on the 1.12.2 stand-in.
package org.bukkit.craftbukkit.v1_18_R2;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.dedicated.DedicatedServer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;

public abstract class CraftServer implements Server {
    private DedicatedServer console;
    private final Map<String, World> worlds = new LinkedHashMap<>();

    public DedicatedServer getServer() {
        return console;
    }

    public ChunkGenerator getGenerator(String world) {
        return null;
    }

    public BiomeProvider getBiomeProvider(String world) {
        return null;
    }

    /**
     * Empty here, whereas CraftBukkit stores the world in its map of loaded worlds.
     */
    public void addWorld(World world) {
    }
}
