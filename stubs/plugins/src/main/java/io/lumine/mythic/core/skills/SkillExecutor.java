// Stand-in for MythicMobs 5's SkillExecutor: handed to each mechanic; the project only passes it on.
package io.lumine.mythic.core.skills;

public class SkillExecutor {
}
