// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.resources): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.resources;

import net.minecraft.core.IRegistry;

public class ResourceKey<T> {
    public static <T> ResourceKey<T> a(ResourceKey<? extends IRegistry<T>> registry, MinecraftKey key) {
        return new ResourceKey<>();
    }

    /** The key's name. */
    public MinecraftKey a() {
        return null;
    }
}
