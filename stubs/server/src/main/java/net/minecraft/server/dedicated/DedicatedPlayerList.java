// Stand-in for Minecraft 1.19.2-1.20.2 (net.minecraft.server.dedicated): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.dedicated;

public class DedicatedPlayerList {
    public DedicatedServer b() {
        return null;
    }
}
