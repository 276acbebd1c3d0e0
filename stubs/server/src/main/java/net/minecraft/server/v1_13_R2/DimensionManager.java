// Stand-in for Minecraft 1.13.2 (net.minecraft.server.v1_13_R2): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_13_R2;

import java.util.function.Supplier;

public class DimensionManager {
    public DimensionManager(int id, String name, String suffix, Supplier<? extends WorldProvider> providerFactory) {
    }

    public static DimensionManager a(int id) {
        return null;
    }

    /** A new provider of this dimension. */
    public WorldProvider e() {
        return null;
    }

    public int getDimensionID() {
        return 0;
    }
}
