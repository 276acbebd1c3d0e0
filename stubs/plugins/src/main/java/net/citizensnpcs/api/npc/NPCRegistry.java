// Stand-in for Citizens' NPCRegistry: only the members this project calls; the NPCs kept in <data folder>/saves.yml.
package net.citizensnpcs.api.npc;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

import net.citizensnpcs.api.event.DespawnReason;
import net.citizensnpcs.api.event.SpawnReason;
import standins.Yamls;

public class NPCRegistry {

    private final TreeMap<Integer, NPC> npcs = new TreeMap<>();

    public synchronized NPC getById(int id) {
        return npcs.get(id);
    }

    /** Every NPC by id (the stand-in's `npc list` command). */
    public synchronized List<NPC> sorted() {
        return new ArrayList<>(npcs.values());
    }

    synchronized NPC create(String name, EntityType type) {
        int id = npcs.isEmpty() ? 0 : npcs.lastKey() + 1;
        NPC npc = new NPC(this, id, name, type);
        npcs.put(id, npc);
        return npc;
    }

    synchronized void remove(NPC npc) {
        npcs.remove(npc.getId());
    }

    /** saves.yml: `npc: {<id>: {name, type (default PLAYER), location: "world,x,y,z[,yaw,pitch]"}}`; an NPC with a location is spawned there. */
    public synchronized void load(File file) {
        npcs.clear();
        for (Map.Entry<String, Object> e : Yamls.section(Yamls.load(file).get("npc")).entrySet()) {
            Map<String, Object> section = Yamls.section(e.getValue());
            EntityType type = EntityType.valueOf(Yamls.string(section, "type", "PLAYER").toUpperCase(Locale.ROOT));
            NPC npc = new NPC(this, Integer.parseInt(e.getKey().trim()), Yamls.string(section, "name", ""), type);
            npcs.put(npc.getId(), npc);
            Location location = Yamls.location(Yamls.string(section, "location", null));
            if (location != null) {
                npc.spawn(location, SpawnReason.PLUGIN);
            }
        }
    }

    /** Writes every NPC back (with where it stands) and despawns them. */
    public synchronized void save(File file) {
        Map<String, Object> all = new LinkedHashMap<>();
        for (NPC npc : new ArrayList<>(npcs.values())) {
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("name", npc.getName());
            section.put("type", npc.getType().name());
            if (npc.getStoredLocation() != null) {
                section.put("location", Yamls.location(npc.getStoredLocation()));
            }
            all.put(String.valueOf(npc.getId()), section);
            npc.despawn(DespawnReason.PLUGIN);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("npc", all);
        Yamls.save(file, data);
    }
}
