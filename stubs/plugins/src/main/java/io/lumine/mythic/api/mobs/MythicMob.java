// Stand-in for MythicMobs 5's MythicMob (a mob type of Mobs/*.yml): only the members this project calls.
package io.lumine.mythic.api.mobs;

import java.util.List;
import java.util.Map;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.MobManager;
import standins.mythic.MobFiles;
import standins.mythic.SkillLine;

public class MythicMob {

    private final MobManager manager;
    private final String internalName;
    private final Map<String, Object> section;
    private final List<SkillLine> skills;
    private final MythicConfig config;

    public MythicMob(MobManager manager, String internalName, Map<String, Object> section) {
        this.manager = manager;
        this.internalName = internalName;
        this.section = section;
        this.skills = MobFiles.skills(section);
        this.config = new MythicConfig(section);
    }

    public MythicConfig getConfig() {
        return config;
    }

    public Map<String, Object> getSection() {
        return section;
    }

    public List<SkillLine> getSkills() {
        return skills;
    }

    public ActiveMob spawn(AbstractLocation location, double level) {
        return manager.spawn(this, location, level);
    }
}
