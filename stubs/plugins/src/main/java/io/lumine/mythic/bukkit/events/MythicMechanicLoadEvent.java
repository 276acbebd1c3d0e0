// Stand-in for MythicMobs 5's MythicMechanicLoadEvent: only the members this project calls.
package io.lumine.mythic.bukkit.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ISkillMechanic;
import io.lumine.mythic.core.skills.SkillExecutor;

/** Fired for each skill line whose mechanic the stand-in does not know; a listener registers its own mechanic. */
public class MythicMechanicLoadEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final String mechanicName;
    private final MythicLineConfig config;
    private final Container container;
    private ISkillMechanic registered;

    public MythicMechanicLoadEvent(SkillExecutor manager, String mechanicName, MythicLineConfig config) {
        this.container = new Container(manager);
        this.mechanicName = mechanicName;
        this.config = config;
    }

    public String getMechanicName() {
        return mechanicName;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public Container getContainer() {
        return container;
    }

    public boolean register(ISkillMechanic mechanic) {
        registered = mechanic;
        return true;
    }

    public ISkillMechanic getRegistered() {
        return registered;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /** Where the mechanic is being loaded: the skill executor it will run under. */
    public static class Container {

        private final SkillExecutor manager;

        Container(SkillExecutor manager) {
            this.manager = manager;
        }

        public SkillExecutor getManager() {
            return manager;
        }
    }
}
