// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.resources): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.resources;

public class MinecraftKey {
    public MinecraftKey(String key) {
    }
}
