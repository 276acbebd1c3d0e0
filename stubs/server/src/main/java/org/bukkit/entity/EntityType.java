// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): only the members this project calls.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    DROPPED_ITEM("item", Item.class, true), EXPERIENCE_ORB("xp_orb", null, true), ARROW("arrow", Arrow.class, true),
    SNOWBALL("snowball", Projectile.class, true), ARMOR_STAND("armor_stand", ArmorStand.class, true),
    CREEPER("creeper", LivingEntity.class, true), SKELETON("skeleton", LivingEntity.class, true),
    SPIDER("spider", LivingEntity.class, true), ZOMBIE("zombie", LivingEntity.class, true),
    SLIME("slime", LivingEntity.class, true), ENDERMAN("enderman", LivingEntity.class, true),
    BLAZE("blaze", LivingEntity.class, true), WITCH("witch", LivingEntity.class, true),
    PIG("pig", LivingEntity.class, true), SHEEP("sheep", LivingEntity.class, true), COW("cow", LivingEntity.class, true),
    CHICKEN("chicken", LivingEntity.class, true), WOLF("wolf", LivingEntity.class, true),
    VILLAGER("villager", LivingEntity.class, true), IRON_GOLEM("villager_golem", LivingEntity.class, true),
    LIGHTNING("lightning_bolt", null, false), PLAYER("player", Player.class, false), UNKNOWN(null, null, false);

    private final String name;
    private final Class<? extends Entity> clazz;
    private final boolean spawnable;

    EntityType(String name, Class<? extends Entity> clazz, boolean spawnable) {
        this.name = name;
        this.clazz = clazz;
        this.spawnable = spawnable;
    }

    public String getName() {
        return name;
    }

    public boolean isSpawnable() {
        return spawnable;
    }

    public boolean isAlive() {
        return clazz != null && LivingEntity.class.isAssignableFrom(clazz);
    }

    public static EntityType fromName(String name) {
        if (name == null) {
            return null;
        }
        for (EntityType t : values()) {
            if (t.name != null && t.name.equalsIgnoreCase(name)) {
                return t;
            }
        }
        // Only this stub falls back to the constant name, because Bukkit's fromName matches just
        // the registered names. So "dropped_item" gives DROPPED_ITEM and "unknown" gives UNKNOWN
        // here, but both give null in Bukkit.
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
