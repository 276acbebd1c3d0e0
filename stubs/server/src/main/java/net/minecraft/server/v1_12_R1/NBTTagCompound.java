// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.NBTTagCompound): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class NBTTagCompound extends NBTBase {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * A LinkedHashMap keeps insertion order, so c() and toString list keys in the order they were
     * set, unlike the real compound's HashMap.
     */
    private final Map<String, NBTBase> map = new LinkedHashMap<>();

    /** The keys. */
    public Set<String> c() {
        // A copy, so changing it leaves the tag alone; the real c() returns the map's live key
        // set.
        return new LinkedHashSet<>(map.keySet());
    }

    public NBTBase get(String key) {
        return map.get(key);
    }

    public void set(String key, NBTBase value) {
        map.put(key, value);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public byte getTypeId() {
        return 10;
    }

    @Override
    public NBTTagCompound clone() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : map.entrySet()) {
            copy.set(e.getKey(), e.getValue().clone());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> e : map.entrySet()) {
            if (b.length() > 1) {
                b.append(',');
            }
            String key = e.getKey();
            b.append(PLAIN_KEY.matcher(key).matches() ? key : new NBTTagString(key).toString());
            b.append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
