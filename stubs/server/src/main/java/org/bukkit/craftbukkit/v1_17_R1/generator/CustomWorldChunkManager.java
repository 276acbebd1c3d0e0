// Stand-in for Minecraft 1.17 (org.bukkit.craftbukkit.v1_17_R1.generator): compile-only, not reached on the 1.12.2 stand-in.
package org.bukkit.craftbukkit.v1_17_R1.generator;

import net.minecraft.core.IRegistry;
import net.minecraft.world.level.biome.WorldChunkManager;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.WorldInfo;

public class CustomWorldChunkManager extends WorldChunkManager {
    /**
     * Ignores its arguments; CraftBukkit takes biomes from the BiomeProvider.
     */
    public CustomWorldChunkManager(WorldInfo worldInfo, BiomeProvider biomeProvider, IRegistry<?> biomes) {
    }
}
