// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.core): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import net.minecraft.resources.ResourceKey;

public abstract class IRegistryCustom {
    public <E> IRegistry<E> b(ResourceKey<? extends IRegistry<E>> key) {
        return null;
    }

    public <E> IRegistry<E> d(ResourceKey<? extends IRegistry<E>> key) {
        return null;
    }

    /** The server's registries. */
    public abstract static class Dimension extends IRegistryCustom implements HolderLookup.b {
        /** The registries' lifecycle. */
        public Lifecycle g() {
            return null;
        }

        /** The registries' lifecycle. */
        public Lifecycle d() {
            return null;
        }
    }
}
