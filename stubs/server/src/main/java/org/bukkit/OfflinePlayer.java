// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): only the members this project calls.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    Player getPlayer();
}
