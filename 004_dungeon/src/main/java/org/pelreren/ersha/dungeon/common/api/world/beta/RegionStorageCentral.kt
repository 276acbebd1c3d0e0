/*
 * Holds one RegionStorage per name, filled at startup from the .region files in the data folder's
 * dungeon-region directory, which is created when absent.
 */
package org.pelreren.ersha.dungeon.common.api.world.beta

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import org.pelreren.ersha.dungeon.taboolib.common.platform.function.dataFolder
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Type

object RegionStorageCentral {
    val regionStorageDir: File = File(dataFolder, "dungeon-region")
    private val storages = ConcurrentHashMap<String, RegionStorage>()

    fun load() {
        if (regionStorageDir.exists()) {
            regionStorageDir.listFiles()?.forEach { region ->
                val name = region.nameWithoutExtension
                val configuration = Configuration.loadFromFile(region, Type.YAML)
                // The file name without its extension becomes the storage name, so "castle.region"
                // loads into the storage named castle.
                storages[name] = getStorage(name).load(configuration)
            }
        } else {
            regionStorageDir.mkdirs()
        }
    }

    fun isStorage(name: String) = storages.containsKey(name)
    /**
     * computeIfAbsent returns the same instance for a name every time, so isStorage becomes true
     * once any caller asks for that name.
     */
    fun getStorage(name: String): RegionStorage = storages.computeIfAbsent(name) { RegionStorage(name) }
}
