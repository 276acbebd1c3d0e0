// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

import java.util.Properties;

public class GeneratorSettings {
    /** Settings from the server.properties keys. */
    public static GeneratorSettings a(IRegistryCustom registries, Properties properties) {
        // Throws here; the server parses the properties instead.
        throw new UnsupportedOperationException();
    }

    /** The default overworld generator. */
    public static ChunkGenerator a(IRegistry<?> biomes, IRegistry<?> settings, long seed) {
        throw new UnsupportedOperationException();
    }

    public boolean isDebugWorld() {
        return false;
    }

    /** Whether a bonus chest is generated. */
    public boolean c() {
        return false;
    }

    /** The dimensions. */
    public RegistryMaterials<WorldDimension> d() {
        return null;
    }
}
