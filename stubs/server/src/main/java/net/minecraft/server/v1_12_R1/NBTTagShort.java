// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.NBTTagShort): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class NBTTagShort extends NBTBase {
    private final short data;

    public NBTTagShort(short data) {
        this.data = data;
    }

    /** The value (the host's own member). */
    public short value() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 2;
    }

    @Override
    public NBTTagShort clone() {
        return new NBTTagShort(data);
    }

    @Override
    public String toString() {
        return data + "s";
    }
}
