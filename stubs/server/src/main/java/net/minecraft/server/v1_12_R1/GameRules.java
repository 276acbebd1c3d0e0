// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.GameRules): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import java.util.LinkedHashMap;
import java.util.Map;

/** Game rules by name, values kept as strings. */
public class GameRules {
    private final Map<String, String> rules = new LinkedHashMap<>();

    public GameRules() {
        // These defaults leave out gameLoopFunction, which the 1.12 game rules include, so
        // contains gives false for it here.
        String[][] defaults = {{"doFireTick", "true"}, {"mobGriefing", "true"}, {"keepInventory", "false"},
                {"doMobSpawning", "true"}, {"doMobLoot", "true"}, {"doTileDrops", "true"}, {"doEntityDrops", "true"},
                {"commandBlockOutput", "true"}, {"naturalRegeneration", "true"}, {"doDaylightCycle", "true"},
                {"logAdminCommands", "true"}, {"showDeathMessages", "true"}, {"randomTickSpeed", "3"},
                {"sendCommandFeedback", "true"}, {"reducedDebugInfo", "false"}, {"spectatorsGenerateChunks", "true"},
                {"spawnRadius", "10"}, {"disableElytraMovementCheck", "false"}, {"maxEntityCramming", "24"},
                {"doWeatherCycle", "true"}, {"doLimitedCrafting", "false"}, {"maxCommandChainLength", "65536"},
                {"announceAdvancements", "true"}};
        for (String[] d : defaults) {
            rules.put(d[0], d[1]);
        }
    }

    public String get(String rule) {
        return rules.getOrDefault(rule, "");
    }

    public void set(String rule, String value) {
        rules.put(rule, value);
    }

    public boolean contains(String rule) {
        return rules.containsKey(rule);
    }
}
