// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.NBTBase): only the members this project calls.
package net.minecraft.server.v1_12_R1;

/** One NBT value; toString writes it as Minecraft does ("5b", "5s", "5", "5L", "5.0f", "5.0d", "\"text\"", [..], {..}). */
public abstract class NBTBase implements Cloneable {
    public abstract byte getTypeId();

    @Override
    public abstract NBTBase clone();

    @Override
    public abstract String toString();

    @Override
    public boolean equals(Object o) {
        // Key order matters here; Minecraft ignores it.
        return o instanceof NBTBase && ((NBTBase) o).getTypeId() == getTypeId() && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode() * 31 + getTypeId();
    }
}
