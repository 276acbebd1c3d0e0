// Stand-in for HolographicDisplays 2's VisibilityManager: only the members this project calls.
package com.gmail.filoghost.holographicdisplays.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class VisibilityManager {

    private boolean visibleByDefault = true;
    private final Map<UUID, Boolean> players = new ConcurrentHashMap<>();

    public void setVisibleByDefault(boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
    }

    public void showTo(Player player) {
        players.put(player.getUniqueId(), true);
    }

    public boolean isVisibleTo(Player player) {
        return players.getOrDefault(player.getUniqueId(), visibleByDefault);
    }
}
