// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.Entity): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;

/** The server-side entity behind a CraftEntity; the stand-in keeps all state on the CraftEntity. */
public class Entity {
    protected final CraftEntity bukkitEntity;

    public Entity(CraftEntity bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }

    public CraftEntity getBukkitEntity() {
        return bukkitEntity;
    }
}
