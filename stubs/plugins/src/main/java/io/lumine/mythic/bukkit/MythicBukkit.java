// Stand-in for MythicMobs 5's plug-in class: only the members this project calls.
package io.lumine.mythic.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

import io.lumine.mythic.core.mobs.MobManager;

public class MythicBukkit extends JavaPlugin {

    private static MythicBukkit instance;
    private MobManager mobManager;
    private BukkitAPIHelper apiHelper;

    public MythicBukkit() {
        instance = this;
    }

    public static MythicBukkit inst() {
        return instance;
    }

    @Override
    public void onEnable() {
        mobManager = new MobManager(getLogger());
        mobManager.load(getDataFolder());
        apiHelper = new BukkitAPIHelper(mobManager);
        getServer().getPluginManager().registerEvents(mobManager, this);
        mobManager.registerCommand(getName());
        // Mechanics are asked for once every plug-in has enabled, so their load-event listeners are in place.
        getServer().getScheduler().runTask(this, mobManager::resolveMechanics);
        getLogger().info("Loaded " + mobManager.getMobTypes().size() + " mobs");
    }

    @Override
    public void onDisable() {
        if (mobManager != null) {
            mobManager.clear();
        }
    }

    public MobManager getMobManager() {
        return mobManager;
    }

    public BukkitAPIHelper getApiHelper() {
        return apiHelper;
    }
}
