// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): only the members this project calls.
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    /** A copy of the lore, or null when there is none. */
    List<String> getLore();

    void setLore(List<String> lore);

    ItemMeta clone();
}
