// Stand-in for HolographicDisplays 2's plug-in class: its holograms go when it is disabled.
package standins.holograms;

import org.bukkit.plugin.java.JavaPlugin;

import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;

public class HolographicDisplaysPlugin extends JavaPlugin {

    @Override
    public void onDisable() {
        HologramsAPI.deleteAll();
    }
}
