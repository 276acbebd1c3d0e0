// Stand-in for Minecraft 1.15.2 (net.minecraft.server.v1_15_R1): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_15_R1;

import com.mojang.datafixers.DataFixer;
import java.io.File;

public class WorldNBTStorage {
    public WorldNBTStorage(File baseDir, String name, MinecraftServer server, DataFixer dataFixer) {
    }

    public WorldData getWorldData() {
        return null;
    }
}
