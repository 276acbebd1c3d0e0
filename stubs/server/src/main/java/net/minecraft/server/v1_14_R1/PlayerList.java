// Stand-in for Minecraft 1.14.4 (net.minecraft.server.v1_14_R1): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_14_R1;

public abstract class PlayerList {
    public MinecraftServer getServer() {
        return null;
    }
}
