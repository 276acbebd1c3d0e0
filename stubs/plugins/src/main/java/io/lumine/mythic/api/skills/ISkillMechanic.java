// Stand-in for MythicMobs 5's ISkillMechanic: the type a mechanic is registered as.
package io.lumine.mythic.api.skills;

public interface ISkillMechanic {
}
