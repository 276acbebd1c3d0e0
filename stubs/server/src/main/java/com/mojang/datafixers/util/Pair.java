// Stand-in for Minecraft 1.19.3-1.20.2 (com.mojang.datafixers.util): compile-only, not reached on the 1.12.2 stand-in.
package com.mojang.datafixers.util;

public class Pair<F, S> {
    public F getFirst() {
        // Null here, unlike DataFixerUpper's Pair, which returns its elements.
        return null;
    }

    public S getSecond() {
        return null;
    }
}
