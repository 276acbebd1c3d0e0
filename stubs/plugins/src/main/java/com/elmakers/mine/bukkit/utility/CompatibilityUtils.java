// Stand-in for Magic's CompatibilityUtils: only the members this project calls.
package com.elmakers.mine.bukkit.utility;

public final class CompatibilityUtils {

    private CompatibilityUtils() {
    }

    /** True while a spell deals damage; the stand-in casts no spells, so this stays false. */
    public static boolean isDamaging() {
        return false;
    }
}
