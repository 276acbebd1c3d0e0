// Stand-in for the Bukkit API (org.bukkit.permissions.PermissionAttachment): only the members this project calls.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.plugin.Plugin;

public class PermissionAttachment {
    private final Plugin plugin;
    private final Permissible permissible;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    /**
     * No null or disabled plugin check, unlike Bukkit.
     */
    public PermissionAttachment(Plugin plugin, Permissible permissible) {
        this.plugin = plugin;
        this.permissible = permissible;
    }

    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(Locale.ROOT), value);
    }

    Boolean lookup(String lowerName) {
        return permissions.get(lowerName);
    }
}
