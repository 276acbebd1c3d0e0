// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.level): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public abstract class World {
    /** The nether's and the end's keys, by version. */
    public static final ResourceKey<World> f = null, g = null, h = null, i = null, j = null;
}
