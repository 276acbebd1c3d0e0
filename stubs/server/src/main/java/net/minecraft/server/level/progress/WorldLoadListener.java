// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.server.level.progress): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.level.progress;

public interface WorldLoadListener {
}
