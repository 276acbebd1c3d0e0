// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.NBTTagByte): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class NBTTagByte extends NBTBase {
    private final byte data;

    public NBTTagByte(byte data) {
        this.data = data;
    }

    /** The value (the host's own member). */
    public byte value() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 1;
    }

    @Override
    public NBTTagByte clone() {
        return new NBTTagByte(data);
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
