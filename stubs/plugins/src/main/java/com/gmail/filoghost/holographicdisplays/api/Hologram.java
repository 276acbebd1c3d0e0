// Stand-in for HolographicDisplays 2's Hologram: only the members this project calls, lines kept in memory.
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import com.gmail.filoghost.holographicdisplays.api.line.TextLine;

public class Hologram {

    private final Plugin creator;
    private final Location location;
    private final List<TextLine> lines = new ArrayList<>();
    private final VisibilityManager visibilityManager = new VisibilityManager(this);
    private boolean deleted;
    private boolean refreshing;

    Hologram(Plugin creator, Location location) {
        this.creator = creator;
        this.location = location;
    }

    public Plugin getCreator() {
        return creator;
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * Lines are only kept in memory here, and viewers are refreshed on the next tick.
     * HolographicDisplays instead spawns the line's entities in the world as soon as the line is
     * appended.
     */
    public TextLine appendTextLine(String text) {
        TextLine line = new TextLine(text);
        lines.add(line);
        changed();
        return line;
    }

    public void clearLines() {
        lines.clear();
        changed();
    }

    /** On the next tick its viewers see the lines as they then are. */
    private synchronized void changed() {
        if (!refreshing) {
            refreshing = true;
            Bukkit.getScheduler().runTask(creator, () -> {
                synchronized (this) {
                    refreshing = false;
                }
                if (!deleted) {
                    visibilityManager.refresh();
                }
            });
        }
    }

    public int size() {
        return lines.size();
    }

    public TextLine getLine(int index) {
        return lines.get(index);
    }

    public VisibilityManager getVisibilityManager() {
        return visibilityManager;
    }

    /** The lines joined with " | ". */
    String text() {
        StringBuilder b = new StringBuilder();
        for (TextLine line : lines) {
            b.append(b.length() > 0 ? " | " : "").append(line.getText());
        }
        return b.toString();
    }

    public void delete() {
        if (deleted) {
            return;
        }
        for (Player p : visibilityManager.viewers()) {
            visibilityManager.show(p, "hologram removed: " + text());
        }
        deleted = true;
        lines.clear();
        HologramsAPI.forget(this);
    }
}
