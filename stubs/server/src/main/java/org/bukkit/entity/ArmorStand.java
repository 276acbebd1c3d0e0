// Stand-in for the Bukkit API (org.bukkit.entity.ArmorStand): only the members this project calls.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
}
