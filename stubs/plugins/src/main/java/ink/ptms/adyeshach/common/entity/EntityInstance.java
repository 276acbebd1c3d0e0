// Stand-in for Adyeshach's EntityInstance (an entity only its viewers see, no entity of the world): only the members this project calls.
package ink.ptms.adyeshach.common.entity;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;

import ink.ptms.adyeshach.common.entity.manager.Manager;

public class EntityInstance {

    private final String id;
    private final EntityTypes entityType;
    private final Set<UUID> viewers = ConcurrentHashMap.newKeySet();
    private Location location;
    private Manager manager;
    private String customName;
    private boolean customNameVisible;
    private boolean spawned = true;

    public EntityInstance(String id, EntityTypes entityType, Location location, Manager manager) {
        this.id = id;
        this.entityType = entityType;
        this.location = location.clone();
        this.manager = manager;
    }

    public String getId() {
        return id;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    /** A copy (type and name, no viewers) under a new id at the location, held by the manager. */
    public EntityInstance clone(String newId, Location location, Manager manager) {
        EntityInstance copy = new EntityInstance(newId, entityType, location, manager);
        copy.customName = customName;
        copy.customNameVisible = customNameVisible;
        manager.add(copy);
        return copy;
    }

    /** The player now sees it: the stand-in server prints "[<player>] npc: <name> (<type>) at x y z". */
    public void addViewer(Player player) {
        viewers.add(player.getUniqueId());
        show(player, String.format(Locale.ROOT, "npc: %s (%s) at %.1f %.1f %.1f", name(), entityType, location.getX(),
                location.getY(), location.getZ()));
    }

    private String name() {
        return customName != null ? ChatColor.stripColor(customName) : id;
    }

    private static void show(Player player, String line) {
        ((CraftServer) Bukkit.getServer()).print("[" + player.getName() + "] " + line);
    }

    public void teleport(Location location) {
        this.location = location.clone();
    }

    public void respawn() {
        spawned = true;
    }

    /** Hidden from its viewers ("[<player>] npc removed: <name>") and taken out of its manager. */
    public void remove() {
        if (spawned) {
            for (UUID viewer : viewers) {
                Player player = Bukkit.getPlayer(viewer);
                if (player != null) {
                    show(player, "npc removed: " + name());
                }
            }
        }
        spawned = false;
        if (manager != null) {
            manager.remove(this);
            manager = null;
        }
    }

    public void delete() {
        remove();
    }
}
