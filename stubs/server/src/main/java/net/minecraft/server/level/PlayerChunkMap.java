// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.server.level): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.level;

import net.minecraft.server.level.progress.WorldLoadListener;

public class PlayerChunkMap {
    /** The world load listener, by version. */
    public WorldLoadListener z, B, C, D, E;
}
