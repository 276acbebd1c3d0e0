// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.inventory.CraftMetaItem): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;

    CraftMetaItem(CraftMetaItem from) {
        if (from != null) {
            this.displayName = from.displayName;
            this.lore = from.lore == null ? null : new ArrayList<>(from.lore);
        }
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public boolean isEmpty() {
        return !hasDisplayName() && !hasLore();
    }

    /** The kind shown as "meta-type" in toString (as the real server does). */
    String metaType() {
        return "UNSPECIFIC";
    }

    /** Serialized fields, "meta-type" first. */
    Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", metaType());
        if (hasDisplayName()) {
            map.put("display-name", displayName);
        }
        if (hasLore()) {
            map.put("lore", lore);
        }
        return map;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftMetaItem && serialize().equals(((CraftMetaItem) o).serialize());
    }

    @Override
    public int hashCode() {
        return Objects.hash(serialize());
    }

    @Override
    public String toString() {
        return metaType() + "_META:" + serialize();
    }
}
