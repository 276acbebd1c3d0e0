// Stand-in for HolographicDisplays 2's HologramsAPI: only the members this project calls.
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public final class HologramsAPI {

    private static final List<Hologram> HOLOGRAMS = new ArrayList<>();

    private HologramsAPI() {
    }

    public static synchronized Hologram createHologram(Plugin plugin, Location location) {
        Hologram hologram = new Hologram(plugin, location.clone());
        HOLOGRAMS.add(hologram);
        return hologram;
    }

    /** The plug-in's holograms that are not deleted (what players of the stand-in server could see). */
    public static synchronized Collection<Hologram> getHolograms(Plugin plugin) {
        List<Hologram> out = new ArrayList<>();
        for (Hologram hologram : HOLOGRAMS) {
            if (hologram.getCreator() == plugin) {
                out.add(hologram);
            }
        }
        return out;
    }

    static synchronized void forget(Hologram hologram) {
        HOLOGRAMS.remove(hologram);
    }

    /** Deletes every hologram (the plug-in is disabled). */
    public static synchronized void deleteAll() {
        for (Hologram hologram : new ArrayList<>(HOLOGRAMS)) {
            hologram.delete();
        }
    }
}
