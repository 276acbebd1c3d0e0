// Stand-in for the Bukkit API (org.bukkit.event.Listener): only the members this project calls.
package org.bukkit.event;

public interface Listener {
}
