// Stand-in for SkillAPI's ExpSource: the sources this stand-in and the project use.
package com.sucy.skill.api.enums;

/**
 * This stub has two sources; SkillAPI's own enum has more.
 */
public enum ExpSource {
    MOB,
    COMMAND
}
