// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.server): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import joptsimple.OptionSet;
import net.minecraft.core.IRegistryCustom;
import net.minecraft.nbt.NBTBase;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.RegistryReadOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldServer;
import net.minecraft.server.level.progress.WorldLoadListener;
import net.minecraft.server.level.progress.WorldLoadListenerFactory;
import net.minecraft.util.ModCheck;
import net.minecraft.world.level.DataPackConfiguration;
import net.minecraft.world.level.World;
import net.minecraft.world.level.storage.Convertable;
import net.minecraft.world.level.storage.SaveData;

/** One class for several versions: a member's name is the one a version gives it. */
public abstract class MinecraftServer {
    public final Map<ResourceKey<World>, WorldServer> R = new HashMap<>();
    public Executor az, ar, as;
    public WorldLoadListenerFactory L, K, H;
    public IRegistryCustom l;
    public IRegistryCustom.Dimension n, N;
    public DataPackResources aB;
    public DataPackConfiguration datapackconfiguration;
    public RegistryReadOps<NBTBase> registryreadops_2;
    public RegistryOps<NBTBase> registryreadops;
    public WorldLoader.a worldLoader;
    public SaveData saveData;
    public OptionSet options;

    public static void convertWorld(Convertable.ConversionSession session) {
    }

    public IRegistryCustom getCustomRegistry() {
        return l;
    }

    /** The registries. */
    public IRegistryCustom.Dimension aU() {
        return null;
    }

    /** The registries. */
    public IRegistryCustom.Dimension aV() {
        return n;
    }

    /** The registries. */
    public IRegistryCustom.Dimension aX() {
        return N;
    }

    /** The save data. */
    public SaveData aT() {
        return saveData;
    }

    /** The save data. */
    public SaveData aW() {
        return saveData;
    }

    public String getServerModName() {
        // Returns null in this stub, while the real server returns a mod name.
        return null;
    }

    public Optional<String> getModded() {
        return Optional.empty();
    }

    public ModCheck K() {
        return null;
    }

    public ModCheck J() {
        return null;
    }

    /** The main world. */
    public WorldServer D() {
        // Returns null in this stub, while the real server returns its overworld once the worlds
        // are loaded.
        return null;
    }

    /**
     * Empty here, so R is left unchanged; CraftBukkit's addLevel puts the world in its map of
     * worlds.
     */
    public void addLevel(WorldServer world) {
    }

    public void removeLevel(WorldServer world) {
    }

    public void loadSpawn(WorldLoadListener listener, WorldServer world) {
    }

    public void prepareLevels(WorldLoadListener listener, WorldServer world) {
    }
}
