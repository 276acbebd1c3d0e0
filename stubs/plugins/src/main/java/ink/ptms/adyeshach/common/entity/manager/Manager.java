// Stand-in for Adyeshach's entity Manager: only the members this project calls, the entities kept in memory.
package ink.ptms.adyeshach.common.entity.manager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;

import ink.ptms.adyeshach.common.entity.EntityInstance;
import ink.ptms.adyeshach.common.entity.EntityTypes;

public class Manager {

    private final List<EntityInstance> entities = new CopyOnWriteArrayList<>();

    /** A new entity of the type at the location, with a random id. */
    public EntityInstance create(EntityTypes type, Location location) {
        EntityInstance entity = new EntityInstance(UUID.randomUUID().toString().substring(0, 8), type, location, this);
        add(entity);
        return entity;
    }

    public EntityInstance getEntityById(String id) {
        for (EntityInstance entity : entities) {
            if (entity.getId().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public void add(EntityInstance entity) {
        entities.add(entity);
    }

    public void remove(EntityInstance entity) {
        entities.remove(entity);
    }

    public void clear() {
        entities.clear();
    }
}
