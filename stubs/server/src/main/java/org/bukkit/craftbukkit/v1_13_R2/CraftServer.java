// Stand-in for Minecraft 1.13.2 (org.bukkit.craftbukkit.v1_13_R2): compile-only, not reached on the 1.12.2 stand-in.
package org.bukkit.craftbukkit.v1_13_R2;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.v1_13_R2.MinecraftServer;
import net.minecraft.server.v1_13_R2.PlayerList;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;

public abstract class CraftServer implements Server {
    private MinecraftServer console;
    private final Map<String, World> worlds = new LinkedHashMap<>();

    public MinecraftServer getServer() {
        return console;
    }

    /**
     * Always null here, whereas CraftBukkit returns the server's player list.
     */
    public PlayerList getHandle() {
        return null;
    }

    public ChunkGenerator getGenerator(String world) {
        return null;
    }

    /**
     * Empty here, whereas CraftBukkit stores the world in its map of loaded worlds.
     */
    public void addWorld(World world) {
    }
}
