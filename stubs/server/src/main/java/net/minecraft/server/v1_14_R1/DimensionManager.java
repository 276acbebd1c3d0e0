// Stand-in for Minecraft 1.14.4 (net.minecraft.server.v1_14_R1): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_14_R1;

import java.util.function.BiFunction;

public class DimensionManager {
    public final BiFunction<World, DimensionManager, ? extends WorldProvider> providerFactory;

    public DimensionManager(int id, String suffix, String folder,
                            BiFunction<World, DimensionManager, ? extends WorldProvider> providerFactory,
                            boolean hasSkyLight, DimensionManager type) {
        this.providerFactory = providerFactory;
    }

    public static DimensionManager a(int id) {
        return null;
    }

    /**
     * Returns its argument without recording it; the real method adds it to the dimension
     * registry.
     */
    public static DimensionManager register(String name, DimensionManager dimension) {
        return dimension;
    }

    public int getDimensionID() {
        return 0;
    }

    public String getSuffix() {
        return null;
    }

    public String getFolder() {
        return null;
    }

    public boolean hasSkyLight() {
        return false;
    }
}
