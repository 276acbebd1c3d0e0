// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.attribute.CraftAttributeInstance;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftEntityEquipment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDamageEvent.DamageModifier;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;

/** A living entity: health against the max-health attribute, damage through the damage event, death. */
public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private final Map<Attribute, CraftAttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private double health;
    private Player killer;
    private final CraftEntityEquipment equipment;
    private int expToDrop;

    public CraftLivingEntity(CraftServer server, EntityType type, UUID uuid, Location location) {
        super(server, type, uuid, location);
        // Every living type here gets every attribute but flying speed, while in Minecraft
        // getAttribute gives null for one a mob lacks, such as horse jump strength on a zombie.
        for (Attribute a : Attribute.values()) {
            if (a != Attribute.GENERIC_FLYING_SPEED) {
                attributes.put(a, new CraftAttributeInstance(a, defaultValue(a)));
            }
        }
        this.health = getMaxHealth();
        this.equipment = new CraftEntityEquipment(this);
        this.expToDrop = defaultExp(type);
    }

    /**
     * Fixed amounts in this stub, while in Minecraft animals drop a random 1 to 3 and slimes drop
     * by size.
     */
    private static int defaultExp(EntityType type) {
        switch (type) {
            case ZOMBIE:
            case SKELETON:
            case CREEPER:
            case SPIDER:
            case ENDERMAN:
            case WITCH:
            case SLIME:
                return 5;
            case BLAZE:
                return 10;
            case PIG:
            case SHEEP:
            case COW:
            case CHICKEN:
            case WOLF:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * The same defaults for every living type unless a subclass overrides them, while in Minecraft
     * each mob has its own, a cow having 10 max health rather than 20.
     */
    protected double defaultValue(Attribute a) {
        switch (a) {
            case GENERIC_MAX_HEALTH:
                return 20;
            case GENERIC_FOLLOW_RANGE:
                return 32;
            case GENERIC_MOVEMENT_SPEED:
                return 0.7;
            case GENERIC_ATTACK_DAMAGE:
                return 2;
            case GENERIC_ATTACK_SPEED:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health " + health + " is outside 0.." + getMaxHealth());
        }
        this.health = health;
        if (health == 0 && !dead) {
            die();
        }
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    @Override
    public void setMaxHealth(double amount) {
        if (amount <= 0) {
            throw new IllegalArgumentException("Max health " + amount + " is not above 0");
        }
        getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(amount);
        if (health > getMaxHealth()) {
            health = getMaxHealth();
        }
    }

    @Override
    public void damage(double amount) {
        damage(amount, null);
    }

    /**
     * Fires EntityDamageEvent (EntityDamageByEntityEvent when there is a source) with the modifiers BASE
     * and BLOCKING (minus the whole base while a human blocks with a shield); unless cancelled, takes
     * the final damage from health (unless a listener's own damage killed it meanwhile), and dies at 0.
     */
    @Override
    public void damage(double amount, Entity source) {
        hurt(amount, source);
    }

    /** damage(amount, source) returning its event (the host's own member: the console prints it); null when already dead. */
    public EntityDamageEvent hurt(double amount, Entity source) {
        if (dead) {
            return null;
        }
        boolean blocking = this instanceof HumanEntity && ((HumanEntity) this).isBlocking();
        Map<DamageModifier, Double> modifiers = new EnumMap<>(DamageModifier.class);
        // Only BASE and BLOCKING are set: there is no armor, resistance or absorption and no
        // invulnerable ticks between hits, and a raised shield cancels all damage from any side,
        // unlike the game.
        modifiers.put(DamageModifier.BASE, amount);
        modifiers.put(DamageModifier.BLOCKING, blocking ? -amount : 0.0);
        Map<DamageModifier, Function<Double, Double>> functions = new EnumMap<>(DamageModifier.class);
        functions.put(DamageModifier.BASE, d -> 0.0);
        functions.put(DamageModifier.BLOCKING, d -> blocking ? -d : 0.0);
        EntityDamageEvent event;
        if (source == null) {
            event = new EntityDamageEvent(this, DamageCause.CUSTOM, modifiers, functions);
        } else {
            DamageCause cause = source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK;
            event = new EntityDamageByEntityEvent(source, this, cause, modifiers, functions);
        }
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || dead) {
            return event;
        }
        Entity attacker = source;
        if (source instanceof Projectile && ((Projectile) source).getShooter() instanceof Entity) {
            attacker = (Entity) ((Projectile) source).getShooter();
        }
        if (attacker instanceof Player) {
            killer = (Player) attacker;
        }
        double finalDamage = Math.max(0, event.getFinalDamage());
        health = Math.max(0, health - finalDamage);
        if (health <= 0) {
            die();
        }
        return event;
    }

    /** Death: EntityDeathEvent (with the experience when a player killed it), then the entity leaves its world. */
    protected void die() {
        dead = true;
        health = 0;
        server.getPluginManager().callEvent(new EntityDeathEvent(this, new ArrayList<>(), killer != null ? expToDrop : 0));
        remove();
    }

    /** Back to life at full health (the host's own member, used by respawn). */
    protected void revive() {
        dead = false;
        health = getMaxHealth();
        setFireTicks(0);
        killer = null;
    }
}
