// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityDamageEvent): only the members this project calls.
package org.bukkit.event.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/** Damage made of modifiers: BASE plus the others (BLOCKING is negative when a shield takes the hit). */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Map<DamageModifier, Double> modifiers;
    private final Map<DamageModifier, Function<Double, Double>> modifierFunctions;
    private final DamageCause cause;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, Map<DamageModifier, Double> modifiers,
                             Map<DamageModifier, ? extends Function<? super Double, Double>> modifierFunctions) {
        super(damagee);
        // Only BASE is checked here; Bukkit also requires the two maps to have the same keys and
        // rejects null keys and values.
        if (!modifiers.containsKey(DamageModifier.BASE)) {
            throw new IllegalArgumentException("The modifiers lack the BASE damage");
        }
        this.cause = cause;
        this.modifiers = new EnumMap<>(modifiers);
        this.modifierFunctions = new EnumMap<>(DamageModifier.class);
        for (Map.Entry<DamageModifier, ? extends Function<? super Double, Double>> e : modifierFunctions.entrySet()) {
            Function<? super Double, Double> f = e.getValue();
            this.modifierFunctions.put(e.getKey(), f::apply);
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public double getDamage(DamageModifier type) {
        Double v = modifiers.get(type);
        return v == null ? 0.0 : v;
    }

    public void setDamage(DamageModifier type, double damage) {
        if (!modifiers.containsKey(type)) {
            throw new UnsupportedOperationException(type + " is not applicable to " + getEntity());
        }
        modifiers.put(type, damage);
    }

    public double getDamage() {
        return getDamage(DamageModifier.BASE);
    }

    /** Sets BASE; the other modifiers are worked out again from the new base (as a shield's block follows the hit). */
    public void setDamage(double damage) {
        modifiers.put(DamageModifier.BASE, damage);
        // Bukkit applies each function to the damage left after the earlier modifiers and keeps a
        // plugin's change to each; this stub feeds each one the new base and overwrites it.
        for (DamageModifier m : modifiers.keySet()) {
            Function<Double, Double> f = modifierFunctions.get(m);
            if (m != DamageModifier.BASE && f != null) {
                modifiers.put(m, f.apply(damage));
            }
        }
    }

    public double getFinalDamage() {
        double total = 0;
        for (double v : modifiers.values()) {
            total += v;
        }
        return total;
    }

    public DamageCause getCause() {
        return cause;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum DamageModifier {
        BASE, HARD_HAT, BLOCKING, ARMOR, RESISTANCE, MAGIC, ABSORPTION
    }

    public enum DamageCause {
        CONTACT, ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, SUFFOCATION, FALL, FIRE, FIRE_TICK, MELTING, LAVA,
        DROWNING, BLOCK_EXPLOSION, ENTITY_EXPLOSION, VOID, LIGHTNING, SUICIDE, STARVATION, POISON, MAGIC, WITHER,
        FALLING_BLOCK, THORNS, DRAGON_BREATH, CUSTOM, FLY_INTO_WALL, HOT_FLOOR, CRAMMING
    }
}
