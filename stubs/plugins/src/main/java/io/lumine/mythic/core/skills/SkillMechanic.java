// Stand-in for MythicMobs 5's SkillMechanic (base of a mechanic): only the constructor this project calls.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ISkillMechanic;

public abstract class SkillMechanic implements ISkillMechanic {

    protected final SkillExecutor manager;
    protected final String line;
    protected final MythicLineConfig config;

    public SkillMechanic(SkillExecutor manager, String line, MythicLineConfig config) {
        this.manager = manager;
        this.line = line;
        this.config = config;
    }
}
