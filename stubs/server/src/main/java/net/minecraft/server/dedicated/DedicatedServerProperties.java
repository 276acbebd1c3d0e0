// Stand-in for Minecraft 1.17 (net.minecraft.server.dedicated): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.dedicated;

import com.google.gson.JsonObject;

public class DedicatedServerProperties {
    public String levelName;

    public String p;

    /** The world generation settings of these keys. */
    public static WorldDimensionData a(String seed, JsonObject generatorSettings, boolean generateStructures, String type) {
        return new WorldDimensionData();
    }

    public static class WorldDimensionData {
    }
}
