// Stand-in for Minecraft 1.18.2-1.20.2 (net.minecraft.core): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.core;

public interface Holder<T> {
    T a();
}
