// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.level.levelgen): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.MobSpawner;

public class MobSpawnerPhantom implements MobSpawner {
}
