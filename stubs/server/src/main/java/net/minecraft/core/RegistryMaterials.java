// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.core): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.core;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;

public class RegistryMaterials<T> {
    public T a(ResourceKey<T> key) {
        return null;
    }

    public Set<Map.Entry<ResourceKey<T>, T>> d() {
        return null;
    }
}
