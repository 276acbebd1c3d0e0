// Stand-in for the Bukkit API (org.bukkit.generator.WorldInfo): only the members this project calls.
package org.bukkit.generator;

import java.util.UUID;
import org.bukkit.World;

public interface WorldInfo {
    String getName();

    UUID getUID();

    World.Environment getEnvironment();

    long getSeed();
}
