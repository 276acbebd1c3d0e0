// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.level.storage): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.border.WorldBorder;

public interface IWorldDataServer {
    /** The world border settings. */
    WorldBorder.c r();

    /** Whether the world is initialized. */
    boolean p();

    void c(boolean initialized);
}
