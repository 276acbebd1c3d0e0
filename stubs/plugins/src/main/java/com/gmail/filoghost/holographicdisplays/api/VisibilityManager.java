// Stand-in for HolographicDisplays 2's VisibilityManager: only the members this project calls.
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;

/** Who sees a hologram; the stand-in server prints "[<player>] hologram: ..." when one is shown to a player or its lines change. */
public class VisibilityManager {

    private final Hologram hologram;

    private boolean visibleByDefault = true;
    private final Map<UUID, Boolean> players = new ConcurrentHashMap<>();
    private final Map<UUID, String> shown = new ConcurrentHashMap<>();

    VisibilityManager(Hologram hologram) {
        this.hologram = hologram;
    }

    public void setVisibleByDefault(boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
    }

    public void showTo(Player player) {
        players.put(player.getUniqueId(), true);
        shown.put(player.getUniqueId(), hologram.text());
        show(player, "hologram: " + hologram.text());
    }

    /** Each viewer sees the lines again where they are not what it was shown last. */
    void refresh() {
        String text = hologram.text();
        for (Player p : viewers()) {
            if (!text.equals(shown.put(p.getUniqueId(), text))) {
                show(p, "hologram: " + text);
            }
        }
    }

    /** Prints what the player sees of the hologram. */
    void show(Player player, String line) {
        ((CraftServer) Bukkit.getServer()).print("[" + player.getName() + "] " + line);
    }

    /** The players in its world it is shown to (by default too, when visible by default). */
    List<Player> viewers() {
        List<Player> out = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (isVisibleTo(p) && p.getWorld() == hologram.getLocation().getWorld()) {
                out.add(p);
            }
        }
        return out;
    }

    public boolean isVisibleTo(Player player) {
        return players.getOrDefault(player.getUniqueId(), visibleByDefault);
    }
}
