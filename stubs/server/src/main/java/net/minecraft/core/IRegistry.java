// Stand-in for Minecraft 1.17 (net.minecraft.core): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.World;
import net.minecraft.world.level.dimension.DimensionManager;

public abstract class IRegistry<T> {
    public static final ResourceKey<IRegistry<World>> P = null;
    public static final ResourceKey<IRegistry<World>> Q = null;
    public static final ResourceKey<IRegistry<Object>> aH = null;
    public static final ResourceKey<IRegistry<Object>> aO = null;

    /** The value of a key (the registry fields above stand for other registries on other versions). */
    public T d(ResourceKey<?> key) {
        return null;
    }

    public static final ResourceKey<IRegistry<DimensionManager>> N = null;
    public static final ResourceKey<IRegistry<World>> O = null;
    public static final ResourceKey<IRegistry<Object>> aP = null;

    public Holder<T> g(ResourceKey<T> key) {
        return null;
    }

    public static final ResourceKey<IRegistry<World>> R = null;
    public static final ResourceKey<IRegistry<Object>> aR = null;

    public T a(ResourceKey<T> key) {
        return null;
    }
}
