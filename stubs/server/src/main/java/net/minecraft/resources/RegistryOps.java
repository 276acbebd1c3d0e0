// Stand-in for Minecraft 1.18.2-1.20.2 (net.minecraft.resources): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public abstract class RegistryOps<T> implements DynamicOps<T> {
    public static <T> RegistryOps<T> a(DynamicOps<T> ops, HolderLookup.b registries) {
        return null;
    }
}
