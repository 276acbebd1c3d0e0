// Stand-in for the Bukkit API (org.bukkit.command.SimpleCommandMap): only the members this project calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new LinkedHashMap<>();
    private final Server server;

    /**
     * No built-in commands are added here; Bukkit's constructor registers its own, such as
     * version, reload and plugins.
     */
    public SimpleCommandMap(Server server) {
        this.server = server;
    }

    @Override
    public synchronized boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public synchronized boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase(Locale.ROOT).trim();
        fallbackPrefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = register(label, command, false, fallbackPrefix);
        List<String> aliases = new ArrayList<>(command.getAliases());
        for (String alias : aliases) {
            if (!register(alias.toLowerCase(Locale.ROOT), command, true, fallbackPrefix)) {
                command.getAliases().remove(alias);
            }
        }
        if (!registered) {
            command.setLabel(fallbackPrefix + ":" + label);
        }
        command.register(this);
        return registered;
    }

    private boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        knownCommands.put(fallbackPrefix + ":" + label, command);
        Command existing = knownCommands.get(label);
        if (isAlias && existing != null) {
            return false;
        }
        if (existing != null && existing.getLabel().equals(label)) {
            return false;
        }
        if (!isAlias) {
            command.setLabel(label);
        }
        knownCommands.put(label, command);
        return true;
    }

    /** Runs the command line; false when no such command exists (the caller tells the sender). */
    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        // A leading slash is dropped here; Bukkit's dispatch takes the line as given.
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        if (parts.length == 0 || parts[0].isEmpty()) {
            return false;
        }
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command target = getCommand(label);
        if (target == null) {
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (args.length == 1 && args[0].isEmpty()) {
            args = new String[0];
        }
        try {
            target.execute(sender, label, args);
        } catch (Throwable ex) {
            // A CommandException thrown by the command is wrapped once more here; Bukkit rethrows
            // it unchanged.
            throw new CommandException("Command line '" + commandLine + "' failed in " + target, ex);
        }
        return true;
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }
}
