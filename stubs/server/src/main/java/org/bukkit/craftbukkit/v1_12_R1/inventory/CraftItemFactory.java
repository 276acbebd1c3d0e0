// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemFactory): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory {
    private static final CraftItemFactory INSTANCE = new CraftItemFactory();

    private CraftItemFactory() {
    }

    public static CraftItemFactory instance() {
        return INSTANCE;
    }

    /** A new empty meta of the kind the material carries; null for air. */
    public ItemMeta getItemMeta(Material type) {
        if (type == null || type == Material.AIR) {
            return null;
        }
        // Only books get their own meta; CraftBukkit also has potion, skull and other kinds.
        if (type == Material.WRITTEN_BOOK || type == Material.BOOK_AND_QUILL) {
            return new CraftMetaBook(null, type);
        }
        return new CraftMetaItem(null);
    }

    /** The meta converted to the kind the material carries (display name and lore kept). */
    public ItemMeta asMetaFor(ItemMeta meta, Material type) {
        if (type == null || type == Material.AIR) {
            return null;
        }
        boolean book = type == Material.WRITTEN_BOOK || type == Material.BOOK_AND_QUILL;
        if (book) {
            return meta instanceof CraftMetaBook ? ((CraftMetaBook) meta).clone() : new CraftMetaBook((CraftMetaItem) meta, type);
        }
        if (meta.getClass() == CraftMetaItem.class) {
            return meta.clone();
        }
        return new CraftMetaItem((CraftMetaItem) meta);
    }
}
