// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.server.dedicated): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;

public abstract class DedicatedServer extends MinecraftServer {
    public DedicatedServerProperties getDedicatedServerProperties() {
        return null;
    }

    public DedicatedServerProperties a() {
        return null;
    }
}
