// Stand-in for SkillAPI's plug-in class: only the members this project calls; player classes read from <data folder>/players/<name>.yml.
package com.sucy.skill;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

import com.sucy.skill.api.enums.ExpSource;
import com.sucy.skill.api.player.PlayerData;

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

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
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
