// Stand-in for MythicMobs 5's BukkitAPIHelper: only the members this project calls.
package io.lumine.mythic.bukkit;

import java.util.UUID;

import org.bukkit.entity.Entity;

import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.MobManager;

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
