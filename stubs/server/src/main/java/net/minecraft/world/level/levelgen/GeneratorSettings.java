// Stand-in for Minecraft 1.17-1.19.2 (net.minecraft.world.level.levelgen): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.levelgen;

import java.util.Properties;
import net.minecraft.core.IRegistry;
import net.minecraft.core.IRegistryCustom;
import net.minecraft.core.RegistryMaterials;
import net.minecraft.server.dedicated.DedicatedServerProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.WorldDimension;

public class GeneratorSettings {
    /** Settings from the server.properties keys. */
    public static GeneratorSettings a(IRegistryCustom registries, Properties properties) {
        throw new UnsupportedOperationException();
    }

    /** Settings from the server.properties keys. */
    public static GeneratorSettings a(IRegistryCustom registries, DedicatedServerProperties.WorldDimensionData data) {
        throw new UnsupportedOperationException();
    }

    /** The default overworld generator. */
    public static ChunkGenerator a(IRegistry<?> biomes, IRegistry<?> settings, long seed) {
        throw new UnsupportedOperationException();
    }

    /** The default overworld generator. */
    public static ChunkGenerator a(IRegistryCustom registries, long seed) {
        throw new UnsupportedOperationException();
    }

    public boolean isDebugWorld() {
        return false;
    }

    /** Whether this is a debug world. */
    public boolean g() {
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
