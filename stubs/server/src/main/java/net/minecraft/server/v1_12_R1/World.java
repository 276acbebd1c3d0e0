// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.World): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;

/** A world's server side: its data, listeners and the CraftWorld that presents it. */
public abstract class World {
    protected final IDataManager dataManager;
    protected WorldData worldData;
    protected CraftWorld world;
    protected PersistentVillage villages;
    public Scoreboard scoreboard;
    protected final List<IWorldAccess> u = new CopyOnWriteArrayList<>();
    public boolean allowMonsters = true;
    public boolean allowAnimals = true;

    protected World(IDataManager dataManager, WorldData worldData) {
        this.dataManager = dataManager;
        this.worldData = worldData;
    }

    public CraftWorld getWorld() {
        return world;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public IDataManager getDataManager() {
        return dataManager;
    }

    /** The village data. */
    public PersistentVillage ak() {
        return villages;
    }

    public void addIWorldAccess(IWorldAccess access) {
        u.add(access);
    }

    public void setSpawnFlags(boolean allowMonsters, boolean allowAnimals) {
        this.allowMonsters = allowMonsters;
        this.allowAnimals = allowAnimals;
    }
}
