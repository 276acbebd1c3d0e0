// Stand-in for the Bukkit API (org.bukkit.World): only the members this project calls.
package org.bukkit;

import java.io.File;
import java.util.List;
import java.util.UUID;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    UUID getUID();

    File getWorldFolder();

    Location getSpawnLocation();

    boolean setSpawnLocation(int x, int y, int z);

    List<Player> getPlayers();

    List<Entity> getEntities();

    List<LivingEntity> getLivingEntities();

    Entity spawnEntity(Location location, EntityType type);

    void strikeLightningEffect(Location location);
}
