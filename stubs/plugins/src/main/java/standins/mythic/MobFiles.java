// Shared by the MythicMobs 4 and 5 stand-ins: mob types read from <data folder>/Mobs/*.yml and the entities they spawn as.
package standins.mythic;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

import standins.Yamls;

public final class MobFiles {

    private MobFiles() {
    }

    /** Every top-level section of every Mobs/*.yml, by mob name, in file order. */
    public static Map<String, Map<String, Object>> load(File dataFolder) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        File folder = new File(dataFolder, "Mobs");
        folder.mkdirs();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml") || name.endsWith(".yaml"));
        if (files == null) {
            return out;
        }
        Arrays.sort(files);
        for (File file : files) {
            for (Map.Entry<String, Object> e : Yamls.load(file).entrySet()) {
                out.put(e.getKey(), Yamls.section(e.getValue()));
            }
        }
        return out;
    }

    /** The key as written, or any case of it. */
    public static Object get(Map<String, Object> config, String key) {
        Object value = config.get(key);
        if (value != null) {
            return value;
        }
        for (Map.Entry<String, Object> e : config.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e.getValue();
            }
        }
        return null;
    }

    public static String displayName(Map<String, Object> config) {
        Object display = get(config, "Display");
        return display == null ? null : Yamls.colour(String.valueOf(display));
    }

    /** Spawns the mob's entity: `Type` (a Bukkit entity type, default ZOMBIE), `Display` as its name, `Health` as its max health. */
    public static Entity spawn(Map<String, Object> config, Location location) {
        Object type = get(config, "Type");
        EntityType entityType = EntityType.valueOf(type == null ? "ZOMBIE" : String.valueOf(type).trim().toUpperCase(Locale.ROOT));
        Entity entity = location.getWorld().spawnEntity(location, entityType);
        String display = displayName(config);
        if (display != null) {
            entity.setCustomName(display);
        }
        Object health = get(config, "Health");
        if (health != null && entity instanceof LivingEntity) {
            double value = Double.parseDouble(String.valueOf(health).trim());
            ((LivingEntity) entity).setMaxHealth(value);
            ((LivingEntity) entity).setHealth(value);
        }
        return entity;
    }

    public static List<SkillLine> skills(Map<String, Object> config) {
        List<SkillLine> out = new java.util.ArrayList<>();
        for (String line : Yamls.strings(get(config, "Skills"))) {
            out.add(SkillLine.parse(line.startsWith("- ") ? line.substring(2) : line));
        }
        return out;
    }
}
