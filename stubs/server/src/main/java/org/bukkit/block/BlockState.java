// Stand-in for the Bukkit API (org.bukkit.block.BlockState): only the members this project calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.material.MaterialData;

public interface BlockState {
    Block getBlock();

    Material getType();

    void setType(Material type);

    MaterialData getData();

    void setData(MaterialData data);

    Location getLocation();

    World getWorld();

    boolean update();

    boolean update(boolean force);
}
