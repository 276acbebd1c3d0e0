// Stand-in for Minecraft 1.18.1-1.20.2 (net.minecraft.world.level.levelgen): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.levelgen;

/**
 * From 1.19.3 on, what GeneratorSettings held is split into WorldOptions and WorldDimensions; here both extend it,
 * so that one stand-in serves the callers of either version.
 */
public class WorldOptions extends GeneratorSettings {
    public WorldOptions(long seed, boolean generateStructures, boolean bonusChest) {
    }
}
