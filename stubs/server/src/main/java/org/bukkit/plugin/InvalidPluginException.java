// Stand-in for the Bukkit API (org.bukkit.plugin.InvalidPluginException): only the members this project calls.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {
    public InvalidPluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPluginException(String message) {
        super(message);
    }
}
