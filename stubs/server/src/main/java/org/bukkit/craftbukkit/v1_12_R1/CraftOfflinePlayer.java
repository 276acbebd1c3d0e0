// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.CraftOfflinePlayer): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;

    CraftOfflinePlayer(CraftServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid == null ? CraftPlayer.offlineUUID(name) : uuid;
    }

    @Override
    public String getName() {
        // Gives the stored name, which is null for an id that never joined here; CraftBukkit also
        // looks in its user cache and the player's data file before giving null.
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean isOp() {
        return name != null && server.isOp(name);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(name, value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
