// Stand-in for PlaceholderAPI's plug-in class: holds the expansions while enabled, and its /papi parse command.
package me.clip.placeholderapi;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        Command papi = new Command("papi", "", "/papi parse <player> <text>", Collections.emptyList()) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (!testPermission(sender)) {
                    return true;
                }
                // Only parse is handled, for a player online by exact name, unlike
                // PlaceholderAPI's /papi, which has more subcommands and takes me for the sender.
                if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
                    sender.sendMessage("\u00a7cUsage: " + usageMessage);
                    return false;
                }
                OfflinePlayer player = Bukkit.getPlayerExact(args[1]);
                if (player == null) {
                    sender.sendMessage("\u00a7cNo player \u00a7f" + args[1] + "\u00a7c is online");
                    return true;
                }
                sender.sendMessage(PlaceholderAPI.setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
                return true;
            }
        };
        papi.setPermission("placeholderapi.parse");
        ((CraftServer) getServer()).getCommandMap().register("placeholderapi", papi);
    }

    @Override
    public void onDisable() {
        PlaceholderAPI.unregisterAll();
    }
}
