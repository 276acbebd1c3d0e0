// Stand-in for Minecraft 1.17 (net.minecraft.server): compile-only, not reached on the 1.12.2 stand-in.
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

public abstract class MinecraftServer {
    public final Map<ResourceKey<World>, WorldServer> R = new HashMap<>();
    public Executor az;
    public WorldLoadListenerFactory L;
    public DataPackResources aB;
    public IRegistryCustom l;
    public DataPackConfiguration datapackconfiguration;
    public SaveData saveData;
    public OptionSet options;

    public static void convertWorld(Convertable.ConversionSession session) {
    }

    public IRegistryCustom getCustomRegistry() {
        return l;
    }

    public String getServerModName() {
        return null;
    }

    public Optional<String> getModded() {
        return Optional.empty();
    }

    public void loadSpawn(WorldLoadListener listener, WorldServer world) {
    }

    public WorldLoadListenerFactory K;
    public RegistryOps<NBTBase> registryreadops;

    /** The registries. */
    public IRegistryCustom.Dimension aU() {
        return null;
    }

    public ModCheck K() {
        return null;
    }

    public void prepareLevels(WorldLoadListener listener, WorldServer world) {
    }

    /** The save data. */
    public SaveData aT() {
        return saveData;
    }

    public RegistryReadOps<NBTBase> registryreadops_2;
    public IRegistryCustom.Dimension n;

    /** The registries. */
    public IRegistryCustom.Dimension aV() {
        return n;
    }

    public IRegistryCustom.Dimension N;
    public Executor ar;
    public WorldLoadListenerFactory H;

    public void addLevel(WorldServer world) {
    }

    public void removeLevel(WorldServer world) {
    }

    /** The registries. */
    public IRegistryCustom.Dimension aX() {
        return N;
    }

    public ModCheck J() {
        return null;
    }

    /** The save data. */
    public SaveData aW() {
        return saveData;
    }

    public WorldLoader.a worldLoader;

    public Executor as;

    /** The main world. */
    public WorldServer D() {
        return null;
    }
}
