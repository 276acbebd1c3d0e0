// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.scoreboard.CraftScoreboardManager): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.scoreboard;

public final class CraftScoreboardManager {
    /**
     * A fresh board of its own, where CraftBukkit wraps the server's main scoreboard.
     */
    private final CraftScoreboard main = new CraftScoreboard(new net.minecraft.server.v1_12_R1.Scoreboard());

    public CraftScoreboard getMainScoreboard() {
        return main;
    }
}
