// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.EnumGamemode): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public enum EnumGamemode {
    NOT_SET(-1), SURVIVAL(0), CREATIVE(1), ADVENTURE(2), SPECTATOR(3);

    private final int id;

    EnumGamemode(int id) {
        this.id = id;
    }

    public static EnumGamemode getById(int id) {
        for (EnumGamemode m : values()) {
            if (m.id == id) {
                return m;
            }
        }
        return SURVIVAL;
    }
}
