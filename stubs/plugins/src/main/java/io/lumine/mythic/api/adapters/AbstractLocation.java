// Stand-in for MythicMobs 5's AbstractLocation: only the members this project calls.
package io.lumine.mythic.api.adapters;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

import io.lumine.mythic.bukkit.adapters.BukkitWorld;

public class AbstractLocation {

    private final AbstractWorld world;
    private double x;
    private double y;
    private double z;
    private final float yaw;
    private final float pitch;

    public AbstractLocation(AbstractWorld world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    @Override
    public AbstractLocation clone() {
        return new AbstractLocation(world, x, y, z, yaw, pitch);
    }

    /** Moves this location and returns it. */
    public AbstractLocation add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location toBukkit() {
        World bukkit = world instanceof BukkitWorld ? ((BukkitWorld) world).getBukkitWorld() : Bukkit.getWorld(world.getName());
        return new Location(bukkit, x, y, z, yaw, pitch);
    }
}
