// Stand-in for MythicMobs 5's MythicMobSpawnEvent: only the members this project calls.
package io.lumine.mythic.bukkit.events;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import io.lumine.mythic.api.mobs.MythicMob;

/**
 * Not Cancellable here, unlike MythicMobs' own event, so listeners cannot stop the spawn.
 */
public class MythicMobSpawnEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity entity;
    private final MythicMob mobType;

    public MythicMobSpawnEvent(Entity entity, MythicMob mobType) {
        this.entity = entity;
        this.mobType = mobType;
    }

    public Entity getEntity() {
        return entity;
    }

    public MythicMob getMobType() {
        return mobType;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
