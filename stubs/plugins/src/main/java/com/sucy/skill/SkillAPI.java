// Stand-in for SkillAPI's plug-in class: only the members this project calls; player classes read from <data folder>/players/<name>.yml.
package com.sucy.skill;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

import com.sucy.skill.api.enums.ExpSource;
import com.sucy.skill.api.player.PlayerData;
import com.sucy.skill.api.skills.Skill;

import standins.Casts;

public class SkillAPI extends JavaPlugin implements Listener {

    private static SkillAPI instance;
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    public SkillAPI() {
        instance = this;
    }

    /** The player's data, loaded from players/<name>.yml (`class`, `level`, `exp`) on first use. */
    public static PlayerData getPlayerData(OfflinePlayer player) {
        return instance.players.computeIfAbsent(player.getUniqueId(),
                uuid -> new PlayerData(player, new File(instance.getDataFolder(), "players/" + player.getName() + ".yml")));
    }

    /** Also the command `class cast <skill> <target>`: the player's skill hits the player or mob named target. */
    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        ((CraftServer) getServer()).getCommandMap().register(getName(), new Command("class") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (args.length < 3 || !args[0].equalsIgnoreCase("cast")) {
                    sender.sendMessage("Usage: /class cast <skill> <target>");
                } else {
                    Double damage = sender instanceof Player ? getPlayerData((Player) sender).getSkillDamage(args[1]) : null;
                    Casts.cast(sender, args[1], damage, args[2], Skill::damage);
                }
                return true;
            }
        });
    }

    @Override
    public void onDisable() {
        for (PlayerData data : players.values()) {
            data.save();
        }
        players.clear();
    }

    /** A player with a class gains the killed mob's dropped experience as class experience. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void kill(EntityDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        if (killer == null || event.getEntity() instanceof Player || event.getDroppedExp() <= 0) {
            return;
        }
        PlayerData data = getPlayerData(killer);
        if (data.hasClass()) {
            data.giveExp(event.getDroppedExp(), ExpSource.MOB);
        }
    }

    @EventHandler
    public void quit(PlayerQuitEvent event) {
        PlayerData data = players.remove(event.getPlayer().getUniqueId());
        if (data != null) {
            data.save();
        }
    }
}
