// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.ServerNBTManager): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import java.io.File;

/** A world folder under a container; it has world data when a level.dat file is there. */
public class ServerNBTManager implements IDataManager {
    private final File directory;
    private final String name;

    public ServerNBTManager(File base, String name, boolean createPlayers, DataConverterManager converter) {
        this.directory = new File(base, name);
        this.name = name;
        directory.mkdirs();
    }

    @Override
    public WorldData getWorldData() {
        if (!new File(directory, "level.dat").isFile()) {
            return null;
        }
        // Ignores the file's contents, which Minecraft reads.
        return new WorldData(new WorldSettings(0L, EnumGamemode.SURVIVAL, true, false, WorldType.NORMAL), name);
    }

    @Override
    public File getDirectory() {
        return directory;
    }
}
