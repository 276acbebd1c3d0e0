// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.NBTTagDouble): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class NBTTagDouble extends NBTBase {
    private final double data;

    public NBTTagDouble(double data) {
        this.data = data;
    }

    /** The value (the host's own member). */
    public double value() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 6;
    }

    @Override
    public NBTTagDouble clone() {
        return new NBTTagDouble(data);
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
