// Stand-in for MythicMobs 4's SkillCaster: only the members this project calls.
package io.lumine.xikage.mythicmobs.skills;

import io.lumine.xikage.mythicmobs.adapters.AbstractEntity;

public interface SkillCaster {

    AbstractEntity getEntity();

    boolean isUsingDamageSkill();
}
