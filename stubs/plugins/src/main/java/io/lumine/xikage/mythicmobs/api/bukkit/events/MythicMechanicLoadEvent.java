// Stand-in for MythicMobs 4's MythicMechanicLoadEvent: only the members this project calls.
package io.lumine.xikage.mythicmobs.api.bukkit.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import io.lumine.xikage.mythicmobs.io.MythicLineConfig;
import io.lumine.xikage.mythicmobs.skills.SkillMechanic;

/** Fired for each skill line whose mechanic the stand-in does not know; a listener registers its own mechanic. */
public class MythicMechanicLoadEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final String mechanicName;
    private final MythicLineConfig config;
    private SkillMechanic registered;

    public MythicMechanicLoadEvent(String mechanicName, MythicLineConfig config) {
        this.mechanicName = mechanicName;
        this.config = config;
    }

    public String getMechanicName() {
        return mechanicName;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public boolean register(SkillMechanic mechanic) {
        registered = mechanic;
        return true;
    }

    public SkillMechanic getRegistered() {
        return registered;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
