// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.CraftWorld): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArmorStand;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftHumanEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftItem;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftProjectile;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;

/** A world of the in-memory server: a folder, a spawn point and the entities in it. */
public class CraftWorld implements World {
    private final CraftServer server;
    private final String name;
    private final UUID uid;
    private final File folder;
    private Location spawn;
    private final List<CraftEntity> entities = new CopyOnWriteArrayList<>();

    public CraftWorld(CraftServer server, String name, File folder) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
        this.folder = folder;
        this.spawn = new Location(this, 0.5, 64, 0.5);
        folder.mkdirs();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public File getWorldFolder() {
        return folder;
    }

    @Override
    public Location getSpawnLocation() {
        return spawn.clone();
    }

    @Override
    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
        return true;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (CraftEntity e : entities) {
            if (e instanceof CraftPlayer && ((CraftPlayer) e).isOnline()) {
                out.add((Player) e);
            }
        }
        return out;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> out = new ArrayList<>();
        for (CraftEntity e : entities) {
            if (e instanceof LivingEntity) {
                out.add((LivingEntity) e);
            }
        }
        return out;
    }

    /** Puts an entity in this world's list (the host's own member; CraftEntity uses it when it moves). */
    public void addEntity(CraftEntity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public void removeEntity(CraftEntity entity) {
        entities.remove(entity);
    }

    /** Adds the entity to the world and fires EntitySpawnEvent; a cancelled spawn leaves no entity. */
    public <T extends CraftEntity> T spawn(T entity) {
        addEntity(entity);
        server.registerEntity(entity);
        EntitySpawnEvent event = new EntitySpawnEvent(entity);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            entity.remove();
        }
        return entity;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        at.setWorld(this);
        UUID id = UUID.randomUUID();
        switch (type) {
            case ARMOR_STAND:
                return spawn(new CraftArmorStand(server, id, at));
            case ARROW:
                return spawn(new CraftArrow(server, id, at));
            case SNOWBALL:
                return spawn(new CraftProjectile(server, type, id, at));
            case PLAYER:
                // a human that is not an online player (as NPC plug-ins make)
                return spawn(new CraftHumanEntity(server, type, id, at));
            default:
                if (!type.isSpawnable() || !type.isAlive()) {
                    throw new IllegalArgumentException("Cannot spawn an entity for " + type);
                }
                return spawn(new CraftLivingEntity(server, type, id, at));
        }
    }

    /** Drops an item entity at the location. */
    public Item dropItem(Location location, ItemStack item) {
        Location at = location.clone();
        at.setWorld(this);
        return spawn(new CraftItem(server, UUID.randomUUID(), at, item));
    }

    /** Only an effect: nothing is hurt and nothing is recorded. */
    @Override
    public void strikeLightningEffect(Location location) {
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
