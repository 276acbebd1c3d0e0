// Stand-in for MythicMobs 4's MythicMob (a mob type of Mobs/*.yml): only the members this project calls.
package io.lumine.xikage.mythicmobs.mobs;

import java.util.List;
import java.util.Map;

import io.lumine.xikage.mythicmobs.adapters.AbstractLocation;
import io.lumine.xikage.mythicmobs.io.MythicConfig;
import standins.mythic.MobFiles;
import standins.mythic.SkillLine;

public class MythicMob {

    private final MobManager manager;
    private final String internalName;
    final Map<String, Object> section;
    final List<SkillLine> skills;
    private final MythicConfig config;

    MythicMob(MobManager manager, String internalName, Map<String, Object> section) {
        this.manager = manager;
        this.internalName = internalName;
        this.section = section;
        this.skills = MobFiles.skills(section);
        this.config = new MythicConfig(section);
    }

    public MythicConfig getConfig() {
        return config;
    }

    public ActiveMob spawn(AbstractLocation location, int level) {
        return manager.spawn(this, location, level);
    }
}
