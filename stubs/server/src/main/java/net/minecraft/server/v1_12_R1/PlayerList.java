// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.PlayerList): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class PlayerList {
    public final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }
}
