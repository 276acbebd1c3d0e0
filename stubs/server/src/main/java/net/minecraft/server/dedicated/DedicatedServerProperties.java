// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.server.dedicated): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.dedicated;

import com.google.gson.JsonObject;
import net.minecraft.core.IRegistryCustom;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class DedicatedServerProperties {
    /** The level name, by version. */
    public String levelName, p, m;

    /** The world generation settings of these keys. */
    public static WorldDimensionData a(String seed, JsonObject generatorSettings, boolean generateStructures, String type) {
        return null;
    }

    public static class WorldDimensionData {
        public WorldDimensionData(JsonObject generatorSettings, String type) {
        }

        /** The dimensions in these registries (the generator settings before 1.19.3). */
        public WorldDimensions a(IRegistryCustom registries) {
            throw new UnsupportedOperationException();
        }
    }
}
