// Stand-in for SkillAPI's PlayerData: only the members this project calls.
package com.sucy.skill.api.player;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import com.sucy.skill.api.enums.ExpSource;
import com.sucy.skill.api.event.PlayerExperienceGainEvent;

import standins.Yamls;

public class PlayerData {

    private final UUID uuid;
    private final File file;
    private final PlayerClass mainClass;
    private final Map<String, Object> skills;
    private double maxMana;

    public PlayerData(OfflinePlayer player, File file) {
        this.uuid = player.getUniqueId();
        this.file = file;
        Map<String, Object> data = Yamls.load(file);
        String name = Yamls.string(data, "class", null);
        this.mainClass = name == null ? null
                : new PlayerClass(name, (int) Yamls.number(data, "level", 1), Yamls.number(data, "exp", 0));
        this.maxMana = Yamls.number(data, "mana", 0);
        this.skills = Yamls.section(data.get("skills"));
    }

    /** The damage the player's skill of that name deals (`skills: {<name>: <damage>}`), null when it has none. */
    public Double getSkillDamage(String name) {
        return skills.containsKey(name) ? Yamls.number(skills, name, 0) : null;
    }

    public Player getPlayer() {
        return Bukkit.getPlayer(uuid);
    }

    public boolean hasClass() {
        return mainClass != null;
    }

    /** The player's class; null when the player has none. */
    public PlayerClass getMainClass() {
        return mainClass;
    }

    /** Fires PlayerExperienceGainEvent and adds the experience it ends with (nothing without a class). */
    public void giveExp(double amount, ExpSource source) {
        if (mainClass == null) {
            return;
        }
        PlayerExperienceGainEvent event = new PlayerExperienceGainEvent(this, amount, source);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            mainClass.addExp(event.getExp());
        }
    }

    public void save() {
        if (mainClass == null) {
            return;
        }
        Map<String, Object> data = Yamls.load(file);
        data.put("class", mainClass.getName());
        data.put("level", mainClass.getLevel());
        data.put("exp", mainClass.getExp());
        data.put("mana", maxMana);
        Yamls.save(file, data);
    }
}
