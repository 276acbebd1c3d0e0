// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.NBTTagLong): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class NBTTagLong extends NBTBase {
    private final long data;

    public NBTTagLong(long data) {
        this.data = data;
    }

    /** The value (the host's own member). */
    public long value() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 4;
    }

    @Override
    public NBTTagLong clone() {
        return new NBTTagLong(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
