/*
 * Loads each file in the hologram directory into a name-keyed map of DungeonHologram objects for
 * lookup by name.
 */
package org.pelreren.ersha.dungeon.internal.manager.extension.hologram

import java.io.File
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Type

object HologramManager {

    private val hologram = HashMap<String, DungeonHologram>()

    fun getHologram(name: String): DungeonHologram? {
        return hologram[name]
    }

    fun init(reload: Boolean) {
        val dir = File(PluginManager.HOLOGRAM_PATH)
        // A missing directory first gets an example file, giving the scan something to load.
        if (!dir.isDirectory) DungeonPlus.instance.plugin.saveResource("extension/hologram/example.yml", true)
        dir.listFiles()?.forEach {
            // The key drops ".yml", so "boss.yml" becomes "boss".
            val name = it.name.replace(".yml", "")
            // Reload refreshes known entries in place; otherwise a new instance replaces any
            // existing one.
            if (hologram.containsKey(name) && reload) {
                hologram[name]?.reload()
            } else {
                hologram[name] = DungeonHologram(name, Configuration.loadFromFile(it, Type.YAML))
            }
        }
    }

}
