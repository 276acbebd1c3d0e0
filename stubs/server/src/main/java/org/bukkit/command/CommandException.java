// Stand-in for the Bukkit API (org.bukkit.command.CommandException): only the members this project calls.
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
