// Stand-in for MythicMobs 4's ActiveMob (a live mob): only the members this project calls.
package io.lumine.xikage.mythicmobs.mobs;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Entity;

import io.lumine.xikage.mythicmobs.adapters.AbstractEntity;
import io.lumine.xikage.mythicmobs.skills.SkillCaster;
import standins.mythic.MobFiles;

public class ActiveMob implements SkillCaster {

    private final AbstractEntity entity;
    private final MythicMob type;
    private final int level;
    private UUID owner;
    private boolean usingDamageSkill;

    ActiveMob(Entity entity, MythicMob type, int level) {
        this.entity = new AbstractEntity(entity);
        this.type = type;
        this.level = level;
    }

    public MythicMob getType() {
        return type;
    }

    /** The `Display` of the mob type, colour codes as '§'; null when the type has none. */
    public String getDisplayName() {
        return MobFiles.displayName(type.section);
    }

    public Optional<UUID> getOwner() {
        return Optional.ofNullable(owner);
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    @Override
    public AbstractEntity getEntity() {
        return entity;
    }

    @Override
    public boolean isUsingDamageSkill() {
        return usingDamageSkill;
    }

    public void setUsingDamageSkill(boolean usingDamageSkill) {
        this.usingDamageSkill = usingDamageSkill;
    }
}
