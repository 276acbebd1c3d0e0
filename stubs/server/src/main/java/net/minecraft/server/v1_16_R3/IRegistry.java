// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

public abstract class IRegistry<T> {
    public static final ResourceKey<IRegistry<World>> K = null;
    public static final ResourceKey<IRegistry<World>> L = null;
    public static final ResourceKey<IRegistry<Object>> ar = null;
    public static final ResourceKey<IRegistry<Object>> ay = null;

    public T d(ResourceKey<T> key) {
        return null;
    }
}
