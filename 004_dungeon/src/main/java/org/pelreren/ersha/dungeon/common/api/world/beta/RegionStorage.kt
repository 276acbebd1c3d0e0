/*
 * Records which chunks a named dungeon map occupies and persists them as a YAML string list under
 * "regions". load fills the in-memory list from an opened configuration, and save snapshots the
 * dungeon world's loaded chunks and writes them to that configuration, or to a new file when none
 * was loaded.
 */
package org.pelreren.ersha.dungeon.common.api.world.beta

import java.io.File

import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Type

class RegionStorage(val name: String) {
    var configuration: Configuration? = null
    var regions: MutableList<Pair<Int, Int>> = mutableListOf()

    fun load(configuration: Configuration): RegionStorage {
        this.configuration = configuration
        // Each entry is a chunk position written as "<x>t<z>"
        configuration.getStringList("regions").forEach {
            // For "-3t5" the split gives [-3, 5], which is stored as Pair(-3, 5); entries are
            // appended to regions without clearing it.
            val region = it.split("t").map(String::toInt)
            regions.add(Pair(region.first(), region.last()))
        }
        return this
    }

    fun save(sender: ProxyCommandSender, dungeon: Dungeon) {
        val saveData = mutableListOf<String>()
        dungeon.dungeonWorld.loadedChunks.forEach { chunk ->
            regions.add(Pair(chunk.x, chunk.z))
            saveData.add("${chunk.x}t${chunk.z}")
        }
        if (configuration != null) {
            configuration!!["regions"] = saveData
            configuration!!.saveToFile()
        } else {
            // Saving before any load creates "<name>.region", which a later
            // RegionStorageCentral.load picks up by its file name.
            val file = File(RegionStorageCentral.regionStorageDir, "${name}.region").apply { createNewFile() }
            configuration = Configuration.loadFromFile(file, Type.YAML)
            configuration!!["regions"] = saveData
            configuration!!.saveToFile(file)
        }
        sender.sendMessage("\u00a76DungeonPlus: \u00a7f成功记录保存 \u00a76$name \u00a7f地牢地图区块共 \u00a76${saveData.size} \u00a7f个")
    }
}
