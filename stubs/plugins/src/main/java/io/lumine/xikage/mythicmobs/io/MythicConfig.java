// Stand-in for MythicMobs 4's MythicConfig (a mob's section of Mobs/*.yml): only the members this project calls.
package io.lumine.xikage.mythicmobs.io;

import java.util.List;
import java.util.Map;

import standins.Yamls;

public class MythicConfig {

    private final Map<String, Object> section;

    public MythicConfig(Map<String, Object> section) {
        this.section = section;
    }

    public List<String> getStringList(String key) {
        return Yamls.strings(section.get(key));
    }
}
