// Stand-in for Minecraft 1.13.2 (net.minecraft.server.v1_13_R2): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_13_R2;

public abstract class World {
}
