// Stand-in for the Bukkit API (org.bukkit.plugin.PluginLogger): only the members this project calls.
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** A plug-in's logger: "[Name] " before each message, handed on to the server's logger. */
public class PluginLogger extends Logger {
    private final String prefix;

    public PluginLogger(Plugin plugin) {
        super(plugin.getClass().getCanonicalName(), null);
        this.prefix = "[" + plugin.getDescription().getName() + "] ";
        // Parent set only with a server, unlike Bukkit.
        if (plugin.getServer() != null) {
            setParent(plugin.getServer().getLogger());
        }
        setLevel(Level.ALL);
    }

    @Override
    public void log(LogRecord record) {
        record.setMessage(prefix + record.getMessage());
        super.log(record);
    }
}
