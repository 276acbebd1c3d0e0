// Stand-in for MythicMobs 5's SkillCaster: only the members this project calls.
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;

public interface SkillCaster {

    AbstractEntity getEntity();

    boolean isUsingDamageSkill();
}
