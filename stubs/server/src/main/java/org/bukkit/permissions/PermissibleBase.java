// Stand-in for the Bukkit API (org.bukkit.permissions.PermissibleBase): only the members this project calls.
package org.bukkit.permissions;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * An explicit attachment value wins; else a registered permission's default decides (TRUE everyone,
 * OP ops, NOT_OP non-ops, FALSE nobody); an unregistered permission is granted to ops only.
 */
public class PermissibleBase implements Permissible {
    private final ServerOperator opable;
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();

    public PermissibleBase(ServerOperator opable) {
        this.opable = opable;
    }

    @Override
    public boolean isOp() {
        return opable != null && opable.isOp();
    }

    @Override
    public void setOp(boolean value) {
        if (opable == null) {
            throw new UnsupportedOperationException("This permissible has no operator to set");
        }
        opable.setOp(value);
    }

    private Boolean explicit(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        Boolean found = null;
        for (PermissionAttachment a : attachments) {
            Boolean v = a.lookup(key);
            if (v != null) {
                found = v;
            }
        }
        return found;
    }

    @Override
    public boolean hasPermission(String name) {
        Boolean v = explicit(name);
        if (v != null) {
            return v;
        }
        Permission perm = Bukkit.getServer() == null ? null : Bukkit.getServer().getPluginManager().getPermission(name);
        return perm != null ? perm.getDefault().getValue(isOp()) : isOp();
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        PermissionAttachment a = addAttachment(plugin);
        a.setPermission(name, value);
        return a;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        // Plugin is not checked for null or disabled here, unlike Bukkit, which throws on either.
        PermissionAttachment a = new PermissionAttachment(plugin, this);
        attachments.add(a);
        return a;
    }
}
