// Stand-in for MythicMobs 4's ITargetedEntitySkill: only the members this project implements.
package io.lumine.xikage.mythicmobs.skills;

import io.lumine.xikage.mythicmobs.adapters.AbstractEntity;

public interface ITargetedEntitySkill {

    boolean castAtEntity(SkillMetadata data, AbstractEntity target);
}
