// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.level.storage): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Lifecycle;
import net.minecraft.core.IRegistry;
import net.minecraft.world.level.WorldSettings;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.WorldDimension;
import net.minecraft.world.level.levelgen.GeneratorSettings;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldDataServer implements IWorldDataServer, SaveData {
    public IRegistry<WorldDimension> customDimensions;

    public WorldDataServer(WorldSettings settings, GeneratorSettings generatorSettings, Lifecycle lifecycle) {
    }

    public WorldDataServer(WorldSettings settings, WorldOptions options, a specialWorldProperty, Lifecycle lifecycle) {
    }

    public void checkName(String name) {
    }

    /** Records the server brand and whether it is modded. */
    public void a(String brand, boolean modded) {
    }

    public GeneratorSettings getGeneratorSettings() {
        return null;
    }

    @Override
    public WorldOptions A() {
        return null;
    }

    @Override
    public boolean C() {
        return false;
    }

    @Override
    public WorldBorder.c r() {
        return null;
    }

    @Override
    public boolean p() {
        return false;
    }

    /**
     * The flag is dropped here, so p() still returns false after c(true), unlike the real class,
     * where p() then returns true.
     */
    @Override
    public void c(boolean initialized) {
    }

    /** A flat or debug world. */
    public enum a {
    }
}
