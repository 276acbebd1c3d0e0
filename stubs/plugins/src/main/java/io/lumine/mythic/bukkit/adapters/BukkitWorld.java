// Stand-in for MythicMobs 5's BukkitWorld: only the members this project calls.
package io.lumine.mythic.bukkit.adapters;

import org.bukkit.World;

import io.lumine.mythic.api.adapters.AbstractWorld;

public class BukkitWorld implements AbstractWorld {

    private final World world;

    public BukkitWorld(World world) {
        this.world = world;
    }

    public World getBukkitWorld() {
        return world;
    }

    @Override
    public String getName() {
        return world.getName();
    }
}
