// Stand-in for SkillAPI's Skill: only the members this project calls.
package com.sucy.skill.api.skills;

import org.bukkit.entity.LivingEntity;

public abstract class Skill {

    private static boolean skillDamage;

    /** True while a skill deals damage (see damage). */
    public static boolean isSkillDamage() {
        return skillDamage;
    }

    /** A skill's hit: the source damages the target, counted as skill damage meanwhile. */
    public static void damage(LivingEntity target, double amount, LivingEntity source) {
        skillDamage = true;
        try {
            target.damage(amount, source);
        } finally {
            skillDamage = false;
        }
    }
}
