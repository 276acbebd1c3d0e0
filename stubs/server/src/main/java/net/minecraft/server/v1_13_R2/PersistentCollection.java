// Stand-in for Minecraft 1.13.2 (net.minecraft.server.v1_13_R2): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_13_R2;

import java.util.function.Function;

public class PersistentCollection {
    public PersistentCollection(IDataManager dataManager) {
    }

    public <T> T get(DimensionManager dimension, Function<String, T> factory, String id) {
        return null;
    }
}
