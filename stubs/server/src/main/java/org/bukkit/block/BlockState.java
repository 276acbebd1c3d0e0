// Stand-in for the Bukkit API (org.bukkit.block.BlockState): only the members this project calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.material.MaterialData;

public interface BlockState {
    MaterialData getData();

    void setData(MaterialData data);

    Location getLocation();

    boolean update(boolean force);
}
