// Stand-in for MythicMobs 5's mob manager: only the members this project calls, plus the mob types and live mobs behind them.
package io.lumine.mythic.core.mobs;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.events.MythicMobSpawnEvent;
import io.lumine.mythic.core.skills.SkillExecutor;
import standins.mythic.MobEngine;
import standins.mythic.MobFiles;
import standins.mythic.SkillLine;

public class MobManager extends MobEngine<ActiveMob> {

    private final Map<String, MythicMob> types = new LinkedHashMap<>();
    private final SkillExecutor skillExecutor = new SkillExecutor();

    public MobManager(Logger logger) {
        super(logger);
    }

    public void load(File dataFolder) {
        types.clear();
        for (Map.Entry<String, Map<String, Object>> e : MobFiles.load(dataFolder).entrySet()) {
            types.put(e.getKey(), new MythicMob(this, e.getKey(), e.getValue()));
        }
    }

    public Collection<MythicMob> getMobTypes() {
        return types.values();
    }

    public Optional<MythicMob> getMythicMob(String name) {
        return Optional.ofNullable(name == null ? null : types.get(name));
    }

    public void resolveMechanics() {
        for (MythicMob type : types.values()) {
            resolveAll(type.getSkills());
        }
    }

    public ActiveMob spawn(MythicMob type, AbstractLocation location, double level) {
        return spawn(type, location.toBukkit(), level, null);
    }

    private ActiveMob spawn(MythicMob type, Location location, double level, UUID owner) {
        Entity entity = MobFiles.spawn(type.getSection(), location);
        ActiveMob mob = new ActiveMob(entity, type, level);
        mob.setOwner(owner);
        track(entity.getUniqueId(), mob);
        Bukkit.getPluginManager().callEvent(new MythicMobSpawnEvent(entity, type));
        trigger(entity.getUniqueId(), "onspawn", null);
        return mob;
    }

    @Override
    protected Entity spawn(String type, Location location, UUID owner) {
        MythicMob mob = getMythicMob(type).orElse(null);
        return mob == null ? null : spawn(mob, location, 1, owner).getEntity().getBukkitEntity();
    }

    @Override
    protected Entity entity(ActiveMob mob) {
        return mob.getEntity().getBukkitEntity();
    }

    @Override
    protected List<SkillLine> skills(ActiveMob mob) {
        return mob.getType().getSkills();
    }

    @Override
    protected Object resolve(SkillLine line) {
        MythicMechanicLoadEvent event = new MythicMechanicLoadEvent(skillExecutor, line.mechanic, new MythicLineConfig(line));
        Bukkit.getPluginManager().callEvent(event);
        return event.getRegistered();
    }

    @Override
    protected boolean cast(ActiveMob mob, Object mechanic, Entity target) {
        // Every cast gets power 1 whatever the mob's level, unlike MythicMobs, where level
        // modifiers can raise a mob's skill power.
        if (!(mechanic instanceof ITargetedEntitySkill)) {
            return false;
        }
        ((ITargetedEntitySkill) mechanic).castAtEntity(new SkillMetadata(mob, 1f), new AbstractEntity(target));
        return true;
    }
}
