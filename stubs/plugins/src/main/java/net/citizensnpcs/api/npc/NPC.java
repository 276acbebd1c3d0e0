// Stand-in for Citizens' NPC: only the members this project calls; a spawned NPC is a real entity of the server named after it.
package net.citizensnpcs.api.npc;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

import net.citizensnpcs.api.event.DespawnReason;
import net.citizensnpcs.api.event.SpawnReason;

public class NPC {

    private final NPCRegistry registry;
    private final int id;
    private final String name;
    private final EntityType type;
    private Entity entity;
    private Location storedLocation;

    NPC(NPCRegistry registry, int id, String name, EntityType type) {
        this.registry = registry;
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EntityType getType() {
        return type;
    }

    public boolean isSpawned() {
        return entity != null && !entity.isDead();
    }

    /** Where it stands, or stood last. */
    public Location getStoredLocation() {
        return entity != null ? entity.getLocation() : storedLocation;
    }

    /** A new NPC of the same name and type, not spawned. */
    @Override
    public NPC clone() {
        return registry.create(name, type);
    }

    public boolean spawn(Location location, SpawnReason reason) {
        if (isSpawned()) {
            return false;
        }
        entity = location.getWorld().spawnEntity(location, type);
        entity.setCustomName(name);
        storedLocation = location.clone();
        return true;
    }

    public boolean despawn(DespawnReason reason) {
        if (entity == null) {
            return false;
        }
        storedLocation = entity.getLocation();
        entity.remove();
        entity = null;
        return true;
    }

    public void destroy() {
        despawn(DespawnReason.REMOVAL);
        registry.remove(this);
    }
}
