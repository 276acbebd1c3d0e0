// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.entity.CraftArrow): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;
import net.minecraft.server.v1_12_R1.EntityArrow;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;

public class CraftArrow extends CraftProjectile implements Arrow {
    private int pierceLevel;

    public CraftArrow(CraftServer server, UUID uuid, Location location) {
        super(server, EntityType.ARROW, uuid, location);
    }

    @Override
    protected net.minecraft.server.v1_12_R1.Entity createHandle() {
        return new EntityArrow(this);
    }

    @Override
    public EntityArrow getHandle() {
        return (EntityArrow) handle;
    }

    @Override
    public int getPierceLevel() {
        return pierceLevel;
    }

    @Override
    public void setPierceLevel(int level) {
        if (level < 0 || level > 127) {
            throw new IllegalArgumentException("Pierce level " + level + " is outside 0..127");
        }
        this.pierceLevel = level;
    }
}
