// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

import java.nio.file.Path;

public class Convertable {
    public static Convertable a(Path path) {
        throw new UnsupportedOperationException();
    }

    /** Opens the world folder of that name. */
    public ConversionSession c(String name, ResourceKey<WorldDimension> dimension) {
        throw new UnsupportedOperationException();
    }

    public class ConversionSession {
        /** The saved level data, or null. */
        public SaveData a(RegistryReadOps<?> ops, DataPackConfiguration datapacks) {
            return null;
        }
    }
}
