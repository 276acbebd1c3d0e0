// Stand-in for Minecraft 1.17 (net.minecraft.world.level): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public abstract class World {
    public static final ResourceKey<World> g = null;
    public static final ResourceKey<World> h = null;

    public static final ResourceKey<World> f = null;

    public static final ResourceKey<World> i = null;
    public static final ResourceKey<World> j = null;
}
