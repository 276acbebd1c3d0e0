// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

import java.util.Map;
import java.util.Set;

public class RegistryMaterials<T> {
    public T a(ResourceKey<T> key) {
        return null;
    }

    public Set<Map.Entry<ResourceKey<T>, T>> d() {
        return null;
    }
}
