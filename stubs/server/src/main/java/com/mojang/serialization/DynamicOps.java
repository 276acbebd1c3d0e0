// Stand-in for Minecraft 1.16.5-1.18.1, 1.19.3-1.20.2 (com.mojang.serialization): compile-only, not reached on the 1.12.2 stand-in.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
