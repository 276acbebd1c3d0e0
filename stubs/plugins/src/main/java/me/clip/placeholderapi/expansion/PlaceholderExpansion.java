// Stand-in for PlaceholderAPI's PlaceholderExpansion: only the members this project overrides and calls.
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import me.clip.placeholderapi.PlaceholderAPI;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public String getName() {
        return getIdentifier();
    }

    /** The answer for "%<identifier>_<params>%"; by default the online player's onPlaceholderRequest, null for others. */
    public String onRequest(OfflinePlayer player, String params) {
        Player online = player instanceof Player ? (Player) player : null;
        if (online == null && player != null && player.isOnline()) {
            online = Bukkit.getPlayer(player.getUniqueId());
        }
        return online == null ? null : onPlaceholderRequest(online, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** Registers this expansion; false when the PlaceholderAPI plug-in is not loaded or the identifier is taken. */
    public boolean register() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            return false;
        }
        return PlaceholderAPI.registerExpansion(this);
    }
}
