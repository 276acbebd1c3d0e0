// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.scoreboard.CraftScoreboard): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.scoreboard;

/**
 * Unlike CraftBukkit's class, this one does not implement org.bukkit.scoreboard.Scoreboard.
 */
public final class CraftScoreboard {
    private final net.minecraft.server.v1_12_R1.Scoreboard board;

    CraftScoreboard(net.minecraft.server.v1_12_R1.Scoreboard board) {
        this.board = board;
    }

    public net.minecraft.server.v1_12_R1.Scoreboard getHandle() {
        return board;
    }
}
