// Stand-in for MythicMobs 5's SkillMetadata: only the members this project calls.
package io.lumine.mythic.api.skills;

public class SkillMetadata {

    private final SkillCaster caster;
    private final float power;

    public SkillMetadata(SkillCaster caster, float power) {
        this.caster = caster;
        this.power = power;
    }

    public SkillCaster getCaster() {
        return caster;
    }

    public float getPower() {
        return power;
    }
}
