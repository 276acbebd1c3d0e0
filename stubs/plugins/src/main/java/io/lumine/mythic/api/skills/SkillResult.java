// Stand-in for MythicMobs 5's SkillResult: only the values this project returns.
package io.lumine.mythic.api.skills;

public enum SkillResult {
    SUCCESS,
    INVALID_TARGET
}
