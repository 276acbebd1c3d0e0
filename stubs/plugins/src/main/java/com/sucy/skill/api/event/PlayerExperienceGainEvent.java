// Stand-in for SkillAPI's PlayerExperienceGainEvent: only the members this project calls.
package com.sucy.skill.api.event;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import com.sucy.skill.api.enums.ExpSource;
import com.sucy.skill.api.player.PlayerData;

public class PlayerExperienceGainEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private final PlayerData playerData;
    private final ExpSource source;
    private double exp;
    private boolean cancelled;

    public PlayerExperienceGainEvent(PlayerData playerData, double exp, ExpSource source) {
        this.playerData = playerData;
        this.exp = exp;
        this.source = source;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public ExpSource getSource() {
        return source;
    }

    public double getExp() {
        return exp;
    }

    public void setExp(double exp) {
        this.exp = exp;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
