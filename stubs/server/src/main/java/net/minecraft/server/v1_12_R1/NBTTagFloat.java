// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.NBTTagFloat): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class NBTTagFloat extends NBTBase {
    private final float data;

    public NBTTagFloat(float data) {
        this.data = data;
    }

    /** The value (the host's own member). */
    public float value() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 5;
    }

    @Override
    public NBTTagFloat clone() {
        return new NBTTagFloat(data);
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
