// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): only the members this project calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The listeners of one event class (and of its subclasses that have no list of their own). */
public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public void register(RegisteredListener listener) {
        // A listener can be added twice here; Bukkit throws IllegalStateException for a duplicate.
        listeners.add(listener);
    }

    public void unregister(Plugin plugin) {
        listeners.removeIf(l -> l.getPlugin().equals(plugin));
    }

    /** Listeners sorted by priority (registration order within one priority). */
    public RegisteredListener[] getRegisteredListeners() {
        List<RegisteredListener> sorted = new ArrayList<>(listeners);
        sorted.sort(Comparator.comparingInt(l -> l.getPriority().getSlot()));
        return sorted.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll() {
        for (HandlerList h : ALL) {
            h.listeners.clear();
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList h : ALL) {
            h.unregister(plugin);
        }
    }
}
