// Stand-in for SkillAPI's Skill: only the members this project calls.
package com.sucy.skill.api.skills;

public abstract class Skill {

    /** True while a skill deals damage; the stand-in has no skills, so no damage is skill damage. */
    public static boolean isSkillDamage() {
        return false;
    }
}
