// Stand-in for Magic's CompatibilityUtils: only the members this project calls.
package com.elmakers.mine.bukkit.utility;

import org.bukkit.entity.LivingEntity;

public final class CompatibilityUtils {

    private static boolean damaging;

    private CompatibilityUtils() {
    }

    /** True while a spell deals damage (see damage). */
    public static boolean isDamaging() {
        return damaging;
    }

    /** A spell's hit: the caster damages the target, counted as spell damage meanwhile. */
    public static void damage(LivingEntity target, double amount, LivingEntity source) {
        damaging = true;
        try {
            target.damage(amount, source);
        } finally {
            damaging = false;
        }
    }
}
