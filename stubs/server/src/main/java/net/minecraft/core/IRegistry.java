// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.core): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.World;
import net.minecraft.world.level.dimension.DimensionManager;

/**
 * The registry keys' names change from version to version, and a name may stand for another registry on another
 * version (P and Q are keys of the worlds on 1.19.2 and 1.17, of the dimension types on 1.17 and 1.18.1): d takes any
 * key, so that the callers of either compile.
 */
public abstract class IRegistry<T> {
    /**
     * Every key in this stub is null; the server's registry keys are set.
     */
    public static final ResourceKey<IRegistry<World>> O = null, P = null, Q = null, R = null;
    public static final ResourceKey<IRegistry<DimensionManager>> N = null;
    public static final ResourceKey<IRegistry<Object>> aH = null, aO = null, aP = null, aR = null;

    public T a(ResourceKey<T> key) {
        return null;
    }

    public T d(ResourceKey<?> key) {
        return null;
    }

    public Holder<T> g(ResourceKey<T> key) {
        return null;
    }
}
