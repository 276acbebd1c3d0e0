// Stand-in for MythicMobs 5's ITargetedEntitySkill: only the members this project implements.
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;

public interface ITargetedEntitySkill {

    SkillResult castAtEntity(SkillMetadata data, AbstractEntity target);
}
