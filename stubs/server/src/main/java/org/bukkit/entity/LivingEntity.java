// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity): only the members this project calls.
package org.bukkit.entity;

import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Attributable, Damageable, ProjectileSource {
    EntityEquipment getEquipment();

    Player getKiller();
}
