// Stand-in for MythicMobs 4's AbstractEntity (an entity of the server seen by MythicMobs): only the members this project calls.
package io.lumine.xikage.mythicmobs.adapters;

import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;

import io.lumine.xikage.mythicmobs.mobs.ActiveMob;
import standins.mythic.MobEngine;

public class AbstractEntity {

    private final Entity entity;

    public AbstractEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getBukkitEntity() {
        return entity;
    }

    public boolean isDead() {
        return entity.isDead();
    }

    public double getHealth() {
        return entity instanceof Damageable ? ((Damageable) entity).getHealth() : 0.0;
    }

    /** Skill damage: credited to the mob whose skill is casting, which counts as using a damage skill meanwhile. */
    public void damage(float amount) {
        if (!(entity instanceof Damageable)) {
            return;
        }
        Object current = MobEngine.current();
        if (!(current instanceof ActiveMob)) {
            ((Damageable) entity).damage(amount);
            return;
        }
        ActiveMob caster = (ActiveMob) current;
        caster.setUsingDamageSkill(true);
        try {
            ((Damageable) entity).damage(amount, caster.getEntity().getBukkitEntity());
        } finally {
            caster.setUsingDamageSkill(false);
        }
    }
}
