// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.entity.CraftArmorStand): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    public CraftArmorStand(CraftServer server, UUID uuid, Location location) {
        super(server, EntityType.ARMOR_STAND, uuid, location);
    }
}
