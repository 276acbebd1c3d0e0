// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.IDataManager): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import java.io.File;

public interface IDataManager {
    /** The saved world data, or null when the world folder has none. */
    WorldData getWorldData();

    File getDirectory();
}
