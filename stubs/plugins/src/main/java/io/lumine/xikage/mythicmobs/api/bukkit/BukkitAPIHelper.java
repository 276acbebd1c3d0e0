// Stand-in for MythicMobs 4's BukkitAPIHelper: only the members this project calls.
package io.lumine.xikage.mythicmobs.api.bukkit;

import java.util.UUID;

import org.bukkit.entity.Entity;

import io.lumine.xikage.mythicmobs.mobs.ActiveMob;
import io.lumine.xikage.mythicmobs.mobs.MobManager;

public class BukkitAPIHelper {

    private final MobManager manager;

    public BukkitAPIHelper(MobManager manager) {
        this.manager = manager;
    }

    public boolean isMythicMob(UUID uuid) {
        return manager.get(uuid) != null;
    }

    public ActiveMob getMythicMobInstance(Entity entity) {
        return entity == null ? null : manager.get(entity.getUniqueId());
    }
}
