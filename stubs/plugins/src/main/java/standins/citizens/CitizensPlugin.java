// Stand-in for Citizens' plug-in class: loads the NPCs from saves.yml on enable and writes them back on disable.
package standins.citizens;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

import net.citizensnpcs.api.CitizensAPI;

public class CitizensPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        CitizensAPI.getNPCRegistry().load(new File(getDataFolder(), "saves.yml"));
    }

    @Override
    public void onDisable() {
        CitizensAPI.getNPCRegistry().save(new File(getDataFolder(), "saves.yml"));
    }
}
