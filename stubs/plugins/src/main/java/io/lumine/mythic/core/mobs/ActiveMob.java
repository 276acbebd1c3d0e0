// Stand-in for MythicMobs 5's ActiveMob (a live mob): only the members this project calls.
package io.lumine.mythic.core.mobs;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Entity;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.skills.SkillCaster;
import standins.mythic.MobFiles;

public class ActiveMob implements SkillCaster {

    private final AbstractEntity entity;
    private final MythicMob type;
    private final double level;
    private UUID owner;
    private boolean usingDamageSkill;

    ActiveMob(Entity entity, MythicMob type, double level) {
        this.entity = new AbstractEntity(entity);
        this.type = type;
        this.level = level;
    }

    public MythicMob getType() {
        return type;
    }

    /** The `Display` of the mob type, colour codes as '§'; null when the type has none. */
    public String getDisplayName() {
        return MobFiles.displayName(type.getSection());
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
