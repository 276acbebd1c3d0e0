// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/** An entity of the in-memory server: a place in a world, a velocity, fire ticks, alive or removed. */
public abstract class CraftEntity implements Entity {
    protected final CraftServer server;
    protected final net.minecraft.server.v1_12_R1.Entity handle;
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector();
    private int fireTicks;
    protected boolean dead;
    private String customName;
    protected PermissibleBase perm;

    protected CraftEntity(CraftServer server, EntityType type, UUID uuid, Location location) {
        this.server = server;
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
        this.handle = createHandle();
    }

    protected net.minecraft.server.v1_12_R1.Entity createHandle() {
        return new net.minecraft.server.v1_12_R1.Entity(this);
    }

    public net.minecraft.server.v1_12_R1.Entity getHandle() {
        return handle;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /** Moves the entity without events (the host's own member, used when spawning and teleporting). */
    public void setLocation(Location to) {
        World from = location.getWorld();
        location = to.clone();
        if (from != to.getWorld()) {
            if (from instanceof CraftWorld) {
                ((CraftWorld) from).removeEntity(this);
            }
            if (to.getWorld() instanceof CraftWorld) {
                ((CraftWorld) to.getWorld()).addEntity(this);
            }
        }
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location target, PlayerTeleportEvent.TeleportCause cause) {
        if (dead || target == null || target.getWorld() == null) {
            return false;
        }
        setLocation(target);
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        if (!(getWorld() instanceof CraftWorld)) {
            return out;
        }
        for (Entity e : getWorld().getEntities()) {
            if (e == this) {
                continue;
            }
            Location l = e.getLocation();
            // Entities are matched by their positions only; CraftBukkit tests other entities'
            // bounding boxes against this entity's box grown by x, y and z, so here a large entity
            // counts only once its position is in range.
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                out.add(e);
            }
        }
        return out;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead && server.getEntity(uuid) == this;
    }

    @Override
    public void remove() {
        dead = true;
        if (getWorld() instanceof CraftWorld) {
            ((CraftWorld) getWorld()).removeEntity(this);
        }
        server.unregisterEntity(this);
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    /** The custom name, else the type's name ("Zombie"). */
    @Override
    public String getName() {
        if (customName != null) {
            return customName;
        }
        // The name is built from the enum constant, so PIG_ZOMBIE gives "Pig Zombie"; CraftBukkit
        // gives the game's own name, "Zombie Pigman" for that type.
        String n = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        StringBuilder b = new StringBuilder();
        for (String w : n.split(" ")) {
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return b.toString();
    }

    @Override
    public void sendMessage(String message) {
    }

    private PermissibleBase perm() {
        if (perm == null) {
            perm = new PermissibleBase(this);
        }
        return perm;
    }

    @Override
    public boolean hasPermission(String name) {
        return perm().hasPermission(name);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        return perm().addAttachment(plugin, name, value);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return perm().addAttachment(plugin);
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("An entity has no op status");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + "}";
    }
}
