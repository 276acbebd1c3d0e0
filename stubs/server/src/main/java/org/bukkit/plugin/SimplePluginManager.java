// Stand-in for the Bukkit API (org.bukkit.plugin.SimplePluginManager): only the members this project calls.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Loads plug-ins (depend/softdepend order), enables and disables them, holds permissions and
 * delivers events by priority to the listeners registered for the event's class or a superclass.
 */
public final class SimplePluginManager implements PluginManager {
    private final Server server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Plugin> lookupNames = new HashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();

    private final File pluginsFolder;

    /**
     * Bukkit's constructor takes a command map instead of a plug-ins folder.
     */
    public SimplePluginManager(Server server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
        this.loader = new JavaPluginLoader(server);
    }

    /** A plug-in file with the path of its description inside it ("plugin.yml", or "standins/Name/plugin.yml"). */
    public static final class Source {
        final File file;
        final String descriptionPath;

        public Source(File file, String descriptionPath) {
            this.file = file;
            this.descriptionPath = descriptionPath;
        }
    }

    /** Loads the plug-ins in depend/softdepend/loadbefore order and calls onLoad; returns them in that order. */
    public List<Plugin> loadPlugins(List<Source> sources) {
        Map<String, Source> files = new LinkedHashMap<>();
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        Map<String, Set<String>> soft = new HashMap<>();
        for (Source s : sources) {
            try {
                PluginDescriptionFile d = loader.getPluginDescription(s.file, s.descriptionPath);
                // Here the first file with a name wins and later ones are skipped; Bukkit lets the
                // later file replace it after logging an ambiguous name, and refuses the names
                // bukkit, minecraft and mojang.
                if (descriptions.containsKey(d.getName()) || lookupNames.containsKey(d.getName())) {
                    server.getLogger().severe("Skipped " + s.file + ": another plug-in is already named " + d.getName());
                    continue;
                }
                files.put(d.getName(), s);
                descriptions.put(d.getName(), d);
                soft.put(d.getName(), new LinkedHashSet<>(d.getSoftDepend()));
            } catch (InvalidDescriptionException e) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + s.file + "': " + e.getMessage(), e);
            }
        }
        for (PluginDescriptionFile d : descriptions.values()) {
            for (String before : d.getLoadBefore()) {
                if (soft.containsKey(before)) {
                    soft.get(before).add(d.getName());
                }
            }
        }
        List<Plugin> result = new ArrayList<>();
        Set<String> pending = new LinkedHashSet<>(descriptions.keySet());
        while (!pending.isEmpty()) {
            String next = null;
            for (String name : pending) {
                PluginDescriptionFile d = descriptions.get(name);
                boolean missing = false;
                boolean waiting = false;
                for (String dep : d.getDepend()) {
                    if (pending.contains(dep)) {
                        waiting = true;
                    } else if (!lookupNames.containsKey(dep)) {
                        missing = true;
                    }
                }
                for (String dep : soft.get(name)) {
                    if (pending.contains(dep)) {
                        waiting = true;
                    }
                }
                if (missing) {
                    List<String> unknown = new ArrayList<>();
                    for (String dep : d.getDepend()) {
                        if (!pending.contains(dep) && !lookupNames.containsKey(dep)) {
                            unknown.add(dep);
                        }
                    }
                    server.getLogger().severe("Could not load '" + files.get(name).file + "': Unknown dependency "
                            + String.join(", ", unknown));
                    pending.remove(name);
                    next = "";
                    break;
                }
                if (!waiting) {
                    next = name;
                    break;
                }
            }
            if ("".equals(next)) {
                continue;
            }
            if (next == null) {
                // a cycle: load the first one whose hard dependencies are met, else give up on the rest
                for (String name : pending) {
                    boolean hardWaiting = false;
                    for (String dep : descriptions.get(name).getDepend()) {
                        hardWaiting |= pending.contains(dep);
                    }
                    if (!hardWaiting) {
                        next = name;
                        break;
                    }
                }
                if (next == null) {
                    for (String name : pending) {
                        server.getLogger().severe("Could not load '" + files.get(name).file + "': circular dependency");
                    }
                    break;
                }
            }
            pending.remove(next);
            Source s = files.get(next);
            PluginDescriptionFile d = descriptions.get(next);
            try {
                Plugin plugin = loader.loadPlugin(s.file, d, dataFolderOf(d.getName()));
                plugins.add(plugin);
                lookupNames.put(d.getName(), plugin);
                server.getLogger().info("[" + d.getName() + "] Loading " + d.getFullName());
                // Here onLoad runs as soon as each plug-in is created, before the next one is
                // loaded; in Bukkit the manager only creates them and the server calls every
                // onLoad afterward.
                plugin.onLoad();
                result.add(plugin);
            } catch (Throwable e) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + s.file + "'", e);
            }
        }
        return result;
    }

    private File dataFolderOf(String name) {
        return new File(pluginsFolder, name);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return lookupNames.get(name.replace(' ', '_'));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return isPluginEnabled(p);
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        // Bukkit registers the commands from plugin.yml in its command map before enabling a
        // plug-in; this stub registers none.
        try {
            loader.enablePlugin(plugin);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Enabling " + plugin.getDescription().getFullName() + " failed", ex);
            // Here a failing onEnable is followed by a full disable, onDisable included, and no
            // enable event; in Bukkit the plug-in stays enabled and PluginEnableEvent is still
            // fired.
            disablePlugin(plugin);
            return;
        }
        callEvent(new PluginEnableEvent(plugin));
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            loader.disablePlugin(plugin);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Disabling " + plugin.getDescription().getFullName() + " failed", ex);
        }
        try {
            // Bukkit fires PluginDisableEvent before onDisable, while the plug-in is still
            // enabled; here it comes after, so callEvent skips the plug-in's own listeners for it.
            callEvent(new PluginDisableEvent(plugin));
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "The disable event of " + plugin.getName() + " failed", ex);
        }
        // Bukkit also unregisters the plug-in's services and plugin-channel messengers here; this
        // stub only cancels its tasks and drops its listeners.
        server.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    /** Disables every plug-in, the last loaded first. */
    @Override
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    /** Forgets every plug-in (after disablePlugins, when the server stops). */
    public synchronized void clearPlugins() {
        // Bukkit's clearPlugins disables every plug-in itself first; this one only forgets them,
        // so disablePlugins has to be called before it.
        plugins.clear();
        lookupNames.clear();
        HandlerList.unregisterAll();
        permissions.clear();
    }

    @Override
    public void callEvent(Event event) {
        // A 1.12.2 server refuses an asynchronous event on its main thread, but lets a plug-in fire a
        // synchronous one from its own thread (the dungeon makes worlds on one and fires their init/load events).
        if (event.isAsynchronous() && server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " is asynchronous: not fired on the main thread");
        }
        for (RegisteredListener registration : listenersFor(event)) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (EventException ex) {
                Throwable cause = ex.getCause() == null ? ex : ex.getCause();
                server.getLogger().log(Level.SEVERE, "A listener failed on " + event.getEventName() + " in "
                        + registration.getPlugin().getDescription().getFullName(), cause);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "A listener failed on " + event.getEventName() + " in "
                        + registration.getPlugin().getDescription().getFullName(), ex);
            }
        }
    }

    /** Listeners of every handler list along the event's class chain whose registered class the event is. */
    private List<RegisteredListener> listenersFor(Event event) {
        // Bukkit fires only event.getHandlers(); this stub also merges each superclass's static
        // list and filters by registered class.
        Set<HandlerList> lists = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Class<?> c = event.getClass(); c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            HandlerList h = declaredHandlerList(c);
            if (h != null) {
                lists.add(h);
            }
        }
        HandlerList own = event.getHandlers();
        if (own != null) {
            lists.add(own);
        }
        List<RegisteredListener> all = new ArrayList<>();
        for (HandlerList h : lists) {
            for (RegisteredListener l : h.getRegisteredListeners()) {
                if (l.getEventClass().isInstance(event)) {
                    all.add(l);
                }
            }
        }
        all.sort(Comparator.comparingInt(l -> l.getPriority().getSlot()));
        return all;
    }

    private static HandlerList declaredHandlerList(Class<?> clazz) {
        try {
            Method m = clazz.getDeclaredMethod("getHandlerList");
            if (!Modifier.isStatic(m.getModifiers())) {
                return null;
            }
            m.setAccessible(true);
            return (HandlerList) m.invoke(null);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The handler list of the class or of its nearest superclass that has one. */
    private static HandlerList registrationList(Class<? extends Event> clazz) {
        for (Class<?> c = clazz; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            HandlerList h = declaredHandlerList(c);
            if (h != null) {
                return h;
            }
        }
        throw new IllegalPluginAccessException("Event " + clazz.getName() + " declares no static getHandlerList()");
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Listener " + listener + " given by a disabled plug-in");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName()
                        + ": @EventHandler " + method + " does not take exactly one event, skipped");
                continue;
            }
            Class<? extends Event> eventClass = params[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isAssignableFrom(event.getClass())) {
                    return;
                }
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            registrationList(eventClass).register(new RegisteredListener(listener, executor, eh.priority(), plugin,
                    eh.ignoreCancelled(), eventClass));
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Listener of " + event + " given by a disabled plug-in");
        }
        registrationList(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled,
                event));
    }

    @Override
    public synchronized Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public synchronized void addPermission(Permission perm) {
        // Bukkit also adds the new permission to the default-permission sets and recalculates who
        // holds it; this stub only stores it.
        String name = perm.getName().toLowerCase(Locale.ROOT);
        if (permissions.containsKey(name)) {
            throw new IllegalArgumentException("A permission named " + name + " is there already");
        }
        permissions.put(name, perm);
    }
}
