// Stand-in for Minecraft 1.17 (net.minecraft.server.level): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.level;

import net.minecraft.CrashReport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.World;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;

public class WorldServer extends World {
    public org.bukkit.generator.ChunkGenerator generator;
    public PersistentEntitySectionManager G;

    public ResourceKey<World> getDimensionKey() {
        return null;
    }

    public void setSpawnFlags(boolean allowMonsters, boolean allowAnimals) {
    }

    public CraftWorld getWorld() {
        return null;
    }

    public ChunkProviderServer getChunkProvider() {
        return null;
    }

    public WorldBorder getWorldBorder() {
        return null;
    }

    /** Adds this world's details to a crash report. */
    public void a(CrashReport report) {
    }
}
