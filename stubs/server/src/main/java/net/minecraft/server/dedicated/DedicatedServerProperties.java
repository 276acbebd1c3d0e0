// Stand-in for Minecraft 1.17 (net.minecraft.server.dedicated): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.dedicated;

import com.google.gson.JsonObject;
import net.minecraft.core.IRegistryCustom;
import net.minecraft.world.level.levelgen.GeneratorSettings;

public class DedicatedServerProperties {
    public String levelName;

    public String p;

    /** The world generation settings of these keys. */
    public static WorldDimensionData a(String seed, JsonObject generatorSettings, boolean generateStructures, String type) {
        return new WorldDimensionData();
    }

    public static class WorldDimensionData {
        /** The generator settings in these registries. */
        public GeneratorSettings a(IRegistryCustom registries) {
            throw new UnsupportedOperationException();
        }
    }

    public String m;


}
