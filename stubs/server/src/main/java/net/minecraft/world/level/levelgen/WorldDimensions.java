// Stand-in for Minecraft 1.19.2-1.20.2 (net.minecraft.world.level.levelgen): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Lifecycle;
import net.minecraft.core.IRegistry;
import net.minecraft.world.level.dimension.WorldDimension;
import net.minecraft.world.level.storage.WorldDataServer;

/** Extends GeneratorSettings here for the reason WorldOptions gives. */
public class WorldDimensions extends GeneratorSettings {
    /** These dimensions completed by the given registry. */
    public b a(IRegistry<WorldDimension> dimensions) {
        throw new UnsupportedOperationException();
    }

    public record b(IRegistry<WorldDimension> dimensions, WorldDataServer.a specialWorldProperty) {
        /** The dimensions' lifecycle. */
        public Lifecycle a() {
            return null;
        }

        public IRegistry<WorldDimension> c() {
            return dimensions;
        }

        public WorldDataServer.a d() {
            return specialWorldProperty;
        }
    }
}
