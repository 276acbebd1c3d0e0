// Stand-in for the Bukkit API (org.bukkit.permissions.PermissionDefault): only the members this project calls.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        switch (this) {
            case TRUE:
                return true;
            case FALSE:
                return false;
            case OP:
                return op;
            default:
                return !op;
        }
    }

    public static PermissionDefault getByName(String name) {
        String n = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "");
        switch (n) {
            case "true":
                return TRUE;
            case "false":
                return FALSE;
            case "op":
            case "isop":
            case "operator":
                return OP;
            case "!op":
            case "notop":
            case "!operator":
                return NOT_OP;
            default:
                return null;
        }
    }
}
