// Stand-in for the Bukkit API (org.bukkit.plugin.RegisteredListener): only the members this project calls.
package org.bukkit.plugin;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Listener listener;
    private final EventPriority priority;
    private final Plugin plugin;
    private final EventExecutor executor;
    private final boolean ignoreCancelled;
    private final Class<?> eventClass;

    /**
     * Bukkit's constructor has no event class parameter; the sixth argument belongs only to this
     * stub, which uses it to filter listeners by the event's type.
     */
    public RegisteredListener(Listener listener, EventExecutor executor, EventPriority priority, Plugin plugin,
                              boolean ignoreCancelled, Class<?> eventClass) {
        this.listener = listener;
        this.executor = executor;
        this.priority = priority;
        this.plugin = plugin;
        this.ignoreCancelled = ignoreCancelled;
        this.eventClass = eventClass;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    /** The event class this listener was registered for (the host's own member). */
    public Class<?> getEventClass() {
        return eventClass;
    }

    public void callEvent(Event event) throws EventException {
        if (event instanceof Cancellable && ((Cancellable) event).isCancelled() && ignoreCancelled) {
            return;
        }
        executor.execute(listener, event);
    }
}
