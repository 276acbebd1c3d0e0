// Stand-in for the Bukkit API (org.bukkit.entity.Entity): only the members this project calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

    List<Entity> getNearbyEntities(double x, double y, double z);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    int getFireTicks();

    void setFireTicks(int ticks);

    boolean isDead();

    boolean isValid();

    void remove();

    String getCustomName();

    void setCustomName(String name);
}
