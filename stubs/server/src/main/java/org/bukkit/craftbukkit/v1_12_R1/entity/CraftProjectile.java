// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.entity.CraftProjectile): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

public class CraftProjectile extends CraftEntity implements Projectile {
    private ProjectileSource shooter;

    public CraftProjectile(CraftServer server, EntityType type, UUID uuid, Location location) {
        super(server, type, uuid, location);
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource source) {
        this.shooter = source;
    }
}
