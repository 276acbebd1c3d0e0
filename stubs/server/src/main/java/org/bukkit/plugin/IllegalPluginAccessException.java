// Stand-in for the Bukkit API (org.bukkit.plugin.IllegalPluginAccessException): only the members this project calls.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
