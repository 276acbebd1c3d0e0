// Stand-in for the Bukkit API (org.bukkit.generator.ChunkGenerator): only the members this project calls.
package org.bukkit.generator;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.World;

public abstract class ChunkGenerator {
    public List<BlockPopulator> getDefaultPopulators(World world) {
        return new ArrayList<>();
    }

    public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) {
        return null;
    }
}
