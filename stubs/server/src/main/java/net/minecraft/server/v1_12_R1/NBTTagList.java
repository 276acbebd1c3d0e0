// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.NBTTagList): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> list = new ArrayList<>();

    /**
     * Adds any tag; the real list skips an end tag or one whose type differs from its elements'
     * type.
     */
    public void add(NBTBase value) {
        list.add(value);
    }

    public int size() {
        return list.size();
    }

    /** The element at an index. */
    public NBTBase i(int index) {
        return list.get(index);
    }

    @Override
    public byte getTypeId() {
        return 9;
    }

    @Override
    public NBTTagList clone() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase b : list) {
            copy.add(b.clone());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                b.append(',');
            }
            b.append(list.get(i));
        }
        return b.append(']').toString();
    }
}
