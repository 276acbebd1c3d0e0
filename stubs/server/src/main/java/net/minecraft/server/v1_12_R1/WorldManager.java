// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.WorldManager): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class WorldManager implements IWorldAccess {
    private final MinecraftServer server;
    private final WorldServer world;

    public WorldManager(MinecraftServer server, WorldServer world) {
        this.server = server;
        this.world = world;
    }
}
