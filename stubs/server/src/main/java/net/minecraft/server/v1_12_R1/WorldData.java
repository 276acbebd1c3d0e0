// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.WorldData): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class WorldData {
    private String name;
    private final long seed;
    private final GameRules gameRules = new GameRules();
    private EnumDifficulty difficulty = EnumDifficulty.NORMAL;

    public WorldData(WorldSettings settings, String name) {
        this.name = name;
        this.seed = settings.getSeed();
    }

    public String getName() {
        return name;
    }

    /** Takes the given name when the data carries another. */
    public void checkName(String name) {
        if (!name.equals(this.name)) {
            this.name = name;
        }
    }

    /** The game rules. */
    public GameRules w() {
        return gameRules;
    }

    public EnumDifficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(EnumDifficulty difficulty) {
        this.difficulty = difficulty;
    }
}
