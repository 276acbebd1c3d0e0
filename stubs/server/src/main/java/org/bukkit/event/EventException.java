// Stand-in for the Bukkit API (org.bukkit.event.EventException): only the members this project calls.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
