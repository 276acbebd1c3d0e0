// Stand-in for Minecraft 1.17 (net.minecraft.server.level): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.level;

import net.minecraft.server.level.progress.WorldLoadListener;

public class PlayerChunkMap {
    public WorldLoadListener z;

    public WorldLoadListener C;

    public WorldLoadListener B;

    public WorldLoadListener D;

    public WorldLoadListener E;
}
