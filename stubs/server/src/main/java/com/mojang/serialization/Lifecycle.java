// Stand-in for Minecraft 1.16.5-1.20.2 (com.mojang.serialization): compile-only, not reached on the 1.12.2 stand-in.
package com.mojang.serialization;

public class Lifecycle {
    public static Lifecycle stable() {
        return new Lifecycle();
    }

    public Lifecycle add(Lifecycle other) {
        // Ignores its argument; DataFixerUpper's Lifecycle.add combines both lifecycles.
        return this;
    }
}
