package org.pelreren.ersha.example;

import java.util.Collections;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.pelreren.ersha.jd.AttributeAPI;

/**
 * An example plug-in that depends on AttributePlus. Its command {@code /apexample add|power|delete <player>} adds
 * the source attribute 物理伤害: 5 to a player, prints the player's combat power and deletes the source again, all
 * through the API; its own attribute {@link AddonDamage} is registered by AttributePlus.
 */
public final class AttributeExample extends JavaPlugin {

    /**
     * Add and delete must use this same source name, or delete leaves the added attribute in
     * place.
     */
    private static final String SOURCE = "AttributeExample";

    @Override
    public void onEnable() {
        ((CraftServer) getServer()).getCommandMap().register(getName(), new Command("apexample") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // Exactly two arguments are required, so args[0] exists below; an unknown or
                // offline name gives null and the usage text.
                Player player = args.length == 2 ? Bukkit.getPlayer(args[1]) : null;
                if (player == null) {
                    sender.sendMessage("Usage: /apexample add|power|delete <online player>");
                } else if (args[0].equals("add")) {
                    // The API adds the source on an async task.
                    AttributeAPI.addAttribute(player, SOURCE, Collections.singletonList("物理伤害: 5"));
                    // This is sent at once, so a power query right after may not include the new
                    // damage yet.
                    sender.sendMessage("Added " + SOURCE + " to " + player.getName());
                } else if (args[0].equals("delete")) {
                    AttributeAPI.deleteAttribute(player, SOURCE);
                    sender.sendMessage("Deleted " + SOURCE + " from " + player.getName());
                } else {
                    // Every subcommand other than add or delete lands here, not only power.
                    sender.sendMessage(player.getName() + "'s combat power: " + AttributeAPI.getCombatPower(player));
                }
                return true;
            }
        });
    }
}
