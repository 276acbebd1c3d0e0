// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.NBTTagString): only the members this project calls.
package net.minecraft.server.v1_12_R1;

public class NBTTagString extends NBTBase {
    private final String data;

    public NBTTagString(String data) {
        // Throws IllegalArgumentException on null, where the real class throws
        // NullPointerException.
        if (data == null) {
            throw new IllegalArgumentException("A string tag needs a text");
        }
        this.data = data;
    }

    /** The text. */
    public String c_() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 8;
    }

    @Override
    public NBTTagString clone() {
        return new NBTTagString(data);
    }

    @Override
    public String toString() {
        return "\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
