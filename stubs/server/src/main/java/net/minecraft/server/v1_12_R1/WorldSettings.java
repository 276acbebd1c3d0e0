// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.WorldSettings): only the members this project calls.
package net.minecraft.server.v1_12_R1;

/**
 * Only the seed can be read back here; the real class exposes every setting.
 */
public final class WorldSettings {
    private final long seed;
    private final EnumGamemode gamemode;
    private final boolean generateStructures;
    private final boolean hardcore;
    private final WorldType type;
    private String generatorSettings = "";

    public WorldSettings(long seed, EnumGamemode gamemode, boolean generateStructures, boolean hardcore, WorldType type) {
        this.seed = seed;
        this.gamemode = gamemode;
        this.generateStructures = generateStructures;
        this.hardcore = hardcore;
        this.type = type;
    }

    public long getSeed() {
        return seed;
    }

    public WorldSettings setGeneratorSettings(String settings) {
        this.generatorSettings = settings == null ? "" : settings;
        return this;
    }
}
