// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.WorldType): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public final class WorldType {
    public static final WorldType NORMAL = new WorldType("default");
    public static final WorldType FLAT = new WorldType("flat");
    public static final WorldType LARGE_BIOMES = new WorldType("largeBiomes");
    public static final WorldType AMPLIFIED = new WorldType("amplified");
    public static final WorldType CUSTOMIZED = new WorldType("customized");
    public static final WorldType NORMAL_1_1 = new WorldType("default_1_1");
    /**
     * Lacks the real class's debug world type, so getType gives null for that name here.
     */
    private static final WorldType[] TYPES = {NORMAL, FLAT, LARGE_BIOMES, AMPLIFIED, CUSTOMIZED, NORMAL_1_1};
    private final String name;

    private WorldType(String name) {
        this.name = name;
    }

    public static WorldType getType(String name) {
        for (WorldType t : TYPES) {
            if (t.name.equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }
}
