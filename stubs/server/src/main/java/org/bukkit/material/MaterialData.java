// Stand-in for the Bukkit API (org.bukkit.material.MaterialData): only the members this project calls.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData implements Cloneable {
    private final Material type;
    private byte data;

    /**
     * Unlike Bukkit, this stub has no setData, so data stays as constructed.
     */
    public MaterialData(Material type, byte data) {
        this.type = type;
        this.data = data;
    }

    public Material getItemType() {
        return type;
    }

    public byte getData() {
        return data;
    }

    @Override
    public MaterialData clone() {
        return new MaterialData(type, data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MaterialData && ((MaterialData) o).type == type && ((MaterialData) o).data == data;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + data;
    }

    @Override
    public String toString() {
        return type + "(" + data + ")";
    }
}
