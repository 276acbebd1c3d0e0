// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.EnumDifficulty): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public enum EnumDifficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int a() {
        return ordinal();
    }

    public static EnumDifficulty getById(int id) {
        return values()[id % values().length];
    }
}
