// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.NBTTagInt): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class NBTTagInt extends NBTBase {
    private final int data;

    public NBTTagInt(int data) {
        this.data = data;
    }

    /** The value (the host's own member). */
    public int value() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 3;
    }

    @Override
    public NBTTagInt clone() {
        return new NBTTagInt(data);
    }

    @Override
    public String toString() {
        return data + "";
    }
}
