// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.WorldLoaderServer): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import java.io.File;

/** The stand-in keeps worlds in memory only, so there is never an old world format to convert. */
public class WorldLoaderServer implements Convertable {
    private final File base;

    public WorldLoaderServer(File base, DataConverterManager converter) {
        this.base = base;
    }

    @Override
    public boolean isConvertable(String name) {
        return false;
    }

    @Override
    public boolean convert(String name, IProgressUpdate progress) {
        return true;
    }
}
