// Stand-in for MythicMobs 4's plug-in class: only the members this project calls.
package io.lumine.xikage.mythicmobs;

import org.bukkit.plugin.java.JavaPlugin;

import io.lumine.xikage.mythicmobs.api.bukkit.BukkitAPIHelper;
import io.lumine.xikage.mythicmobs.mobs.MobManager;

public class MythicMobs extends JavaPlugin {

    private static MythicMobs instance;
    private MobManager mobManager;
    private BukkitAPIHelper apiHelper;

    public MythicMobs() {
        instance = this;
    }

    public static MythicMobs inst() {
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
