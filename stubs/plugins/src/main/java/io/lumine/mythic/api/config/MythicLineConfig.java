// Stand-in for MythicMobs 5's MythicLineConfig: only the members this project calls.
package io.lumine.mythic.api.config;

import standins.mythic.SkillLine;

public class MythicLineConfig {

    private final SkillLine line;

    public MythicLineConfig(SkillLine line) {
        this.line = line;
    }

    public String getLine() {
        return line.line;
    }

    public String getString(String[] keys, String def) {
        return line.arg(keys, def);
    }
}
