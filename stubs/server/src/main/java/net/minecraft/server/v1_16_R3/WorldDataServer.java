// Stand-in for Minecraft 1.16.5 (net.minecraft.server.v1_16_R3): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_16_R3;

import com.mojang.serialization.Lifecycle;

public class WorldDataServer implements IWorldDataServer, SaveData {
    public WorldDataServer(WorldSettings settings, GeneratorSettings generatorSettings, Lifecycle lifecycle) {
    }

    public void checkName(String name) {
    }

    /** Records the server brand and whether it is modded. */
    public void a(String brand, boolean modded) {
    }

    public GeneratorSettings getGeneratorSettings() {
        // Null here; the real class returns its settings.
        return null;
    }

    @Override
    public WorldBorder.c r() {
        return null;
    }

    @Override
    public boolean p() {
        return false;
    }

    @Override
    public void c(boolean initialized) {
    }
}
