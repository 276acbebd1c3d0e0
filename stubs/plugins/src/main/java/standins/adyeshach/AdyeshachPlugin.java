// Stand-in for Adyeshach's plug-in class: loads the saved entities from npc/<id>.yml on enable.
package standins.adyeshach;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

import ink.ptms.adyeshach.api.AdyeshachAPI;
import ink.ptms.adyeshach.common.entity.EntityInstance;
import ink.ptms.adyeshach.common.entity.EntityTypes;
import ink.ptms.adyeshach.common.entity.manager.Manager;
import standins.Yamls;

public class AdyeshachPlugin extends JavaPlugin {

    /** npc/<id>.yml: `type` (default PLAYER), `name`, `location: "world,x,y,z[,yaw,pitch]"`. */
    @Override
    public void onEnable() {
        Manager manager = AdyeshachAPI.getEntityManagerPublic();
        File[] files = new File(getDataFolder(), "npc").listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            Map<String, Object> data = Yamls.load(file);
            Location location = Yamls.location(Yamls.string(data, "location", null));
            if (location == null) {
                getLogger().warning("No loaded world for the location of " + file.getName());
                continue;
            }
            EntityTypes type = EntityTypes.valueOf(Yamls.string(data, "type", "PLAYER").toUpperCase(Locale.ROOT));
            // The entity id is the file name without its four-character ".yml" ending, so
            // guide.yml gives the id guide.
            EntityInstance entity = new EntityInstance(file.getName().substring(0, file.getName().length() - 4), type, location, manager);
            String name = Yamls.string(data, "name", null);
            if (name != null) {
                entity.setCustomName(Yamls.colour(name));
                entity.setCustomNameVisible(true);
            }
            manager.add(entity);
        }
    }

    @Override
    public void onDisable() {
        AdyeshachAPI.getEntityManagerPublic().clear();
        AdyeshachAPI.getEntityManagerPublicTemporary().clear();
    }
}
