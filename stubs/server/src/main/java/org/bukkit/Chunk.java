// Stand-in for the Bukkit API (org.bukkit.Chunk): only the members this project calls.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    Entity[] getEntities();

    boolean unload(boolean save);
}
