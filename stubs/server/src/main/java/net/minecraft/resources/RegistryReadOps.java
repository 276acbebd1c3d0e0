// Stand-in for Minecraft 1.17-1.18.1 (net.minecraft.resources): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.IRegistryCustom;
import net.minecraft.server.packs.resources.IResourceManager;

public abstract class RegistryReadOps<T> implements DynamicOps<T> {
    public static <T> RegistryReadOps<T> a(DynamicOps<T> ops, IResourceManager resources, IRegistryCustom registries) {
        return null;
    }
}
