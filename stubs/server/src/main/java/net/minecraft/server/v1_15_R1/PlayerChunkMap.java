// Stand-in for Minecraft 1.15.2 (net.minecraft.server.v1_15_R1): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_15_R1;

public class PlayerChunkMap {
    public WorldLoadListener worldLoadListener;
}
