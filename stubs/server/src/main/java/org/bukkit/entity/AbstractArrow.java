// Stand-in for the Bukkit API (org.bukkit.entity.AbstractArrow): only the members this project calls.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
    int getPierceLevel();

    void setPierceLevel(int level);
}
