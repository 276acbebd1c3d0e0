// Stand-in for the Bukkit API (org.bukkit.attribute.Attribute): only the members this project calls.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_FOLLOW_RANGE(32), GENERIC_KNOCKBACK_RESISTANCE(0), GENERIC_MOVEMENT_SPEED(0.7),
    GENERIC_FLYING_SPEED(0.4), GENERIC_ATTACK_DAMAGE(2), GENERIC_ATTACK_SPEED(4), GENERIC_ARMOR(0),
    GENERIC_ARMOR_TOUGHNESS(0), GENERIC_LUCK(0);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The value a new instance starts from (the host's own default, not part of Bukkit). */
    public double getDefault() {
        return defaultValue;
    }
}
