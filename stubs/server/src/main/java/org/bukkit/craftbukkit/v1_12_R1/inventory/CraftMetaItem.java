// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.inventory.CraftMetaItem): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.server.v1_12_R1.NBTBase;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagList;
import net.minecraft.server.v1_12_R1.NBTTagString;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    /** Tag entries the meta has no member for (NBT a plug-in put on the item); kept as they are. */
    private NBTTagCompound unhandledTags = new NBTTagCompound();

    CraftMetaItem(CraftMetaItem from) {
        if (from != null) {
            this.displayName = from.displayName;
            this.lore = from.lore == null ? null : new ArrayList<>(from.lore);
            this.unhandledTags = from.unhandledTags.clone();
        }
    }

    /** Reads display name, lore and the other entries from an item tag. */
    void applyTag(NBTTagCompound tag) {
        NBTTagCompound rest = tag.clone();
        NBTBase display = rest.get("display");
        if (display instanceof NBTTagCompound) {
            NBTTagCompound d = ((NBTTagCompound) display).clone();
            if (d.get("Name") instanceof NBTTagString) {
                displayName = ((NBTTagString) d.get("Name")).c_();
                d.remove("Name");
            }
            if (d.get("Lore") instanceof NBTTagList) {
                NBTTagList l = (NBTTagList) d.get("Lore");
                lore = new ArrayList<>();
                for (int i = 0; i < l.size(); i++) {
                    lore.add(l.i(i) instanceof NBTTagString ? ((NBTTagString) l.i(i)).c_() : l.i(i).toString());
                }
                d.remove("Lore");
            }
            if (d.isEmpty()) {
                rest.remove("display");
            } else {
                rest.set("display", d);
            }
        }
        // Only display name, lore and a subclass's own entries leave the tag here; entries that
        // CraftBukkit reads into members of their own, such as enchantments and repair cost, stay
        // in the unhandled tag.
        applyOwnTags(rest);
        unhandledTags = rest;
    }

    /** A subclass takes its own entries out of the tag. */
    void applyOwnTags(NBTTagCompound rest) {
    }

    /** Writes this meta as an item tag (display name and lore under "display"). */
    NBTTagCompound toTag() {
        NBTTagCompound tag = unhandledTags.clone();
        if (hasDisplayName() || hasLore()) {
            NBTTagCompound display = tag.get("display") instanceof NBTTagCompound
                    ? (NBTTagCompound) tag.get("display") : new NBTTagCompound();
            if (hasDisplayName()) {
                display.set("Name", new NBTTagString(displayName));
            }
            if (hasLore()) {
                NBTTagList l = new NBTTagList();
                for (String line : lore) {
                    l.add(new NBTTagString(line));
                }
                display.set("Lore", l);
            }
            tag.set("display", display);
        }
        writeOwnTags(tag);
        return tag;
    }

    void writeOwnTags(NBTTagCompound tag) {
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
        return !hasDisplayName() && !hasLore() && unhandledTags.isEmpty();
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
        if (!unhandledTags.isEmpty()) {
            // The tag's text form is stored here, while CraftBukkit stores the tag as base64 of
            // its binary NBT form.
            map.put("internal", unhandledTags.toString());
        }
        return map;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.unhandledTags = unhandledTags.clone();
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
