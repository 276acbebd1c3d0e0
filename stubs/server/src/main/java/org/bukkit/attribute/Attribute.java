// Stand-in for the Bukkit API (org.bukkit.attribute.Attribute): only the members this project calls.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_FOLLOW_RANGE, GENERIC_KNOCKBACK_RESISTANCE, GENERIC_MOVEMENT_SPEED, GENERIC_FLYING_SPEED,
    GENERIC_ATTACK_DAMAGE, GENERIC_ATTACK_SPEED, GENERIC_ARMOR, GENERIC_ARMOR_TOUGHNESS, GENERIC_LUCK
}
