// Stand-in for MythicMobs 4's SkillMechanic (base of a mechanic): only the constructor this project calls.
package io.lumine.xikage.mythicmobs.skills;

import io.lumine.xikage.mythicmobs.io.MythicLineConfig;

public abstract class SkillMechanic {

    protected final String line;
    protected final MythicLineConfig config;

    public SkillMechanic(String line, MythicLineConfig config) {
        this.line = line;
        this.config = config;
    }
}
