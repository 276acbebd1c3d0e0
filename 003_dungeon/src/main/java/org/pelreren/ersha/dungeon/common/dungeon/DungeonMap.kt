/*
 * Copies a stored map folder into the server's world container and loads it as a world. Each copy
 * is an edit world or a run world with a random suffix. updateMapFolder replaces the stored folder
 * with another one after a 20-tick delay, then clears that dungeon's editor entries.
 */
package org.pelreren.ersha.dungeon.common.dungeon

import java.io.File
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.WorldCreator
import org.pelreren.ersha.dungeon.DungeonPlus

class DungeonMap(
    var map: File
) {
    fun getMapFileName(): String {
        return this.map.name
    }

    fun generatorDungeonWorld(dungeonName: String, edit: Boolean): World {
        // Underscores in the name become "^", e.g. "ice_cave" gives "dungeon_ice^cave_edit".
        val name = dungeonName.replace("_", "^")
        val mapName = when (edit) {
            true -> "dungeon_${name}_edit"
            // Uses the first UUID segment, eight hex digits in upper case, e.g.
            // "dungeon_cave_3F2A9B1C".
            false -> "dungeon_${name}_${UUID.randomUUID().toString().split("-")[0].uppercase()}"
        }
        val file = File(Bukkit.getWorldContainer(), mapName)
        map.copyRecursively(file, true)
        val creator = WorldCreator(file.name).environment(World.Environment.NORMAL)
        return creator.createWorld()
    }

    fun updateMapFolder(dungeonName: String, file: File) {
        val path = map.path
        // The old folder is deleted at once; the copy, the source deletion and the editor cleanup
        // only run 20 ticks later.
        map.deleteRecursively()
        Bukkit.getScheduler().runTaskLater(DungeonPlus.instance.plugin, Runnable {
            val newMap = File(path)
            file.copyRecursively(newMap, true)
            file.deleteRecursively()
            this.map = newMap
            DungeonPlus.editorManager.dungeonEditor.remove(dungeonName)
            DungeonPlus.editorManager.dungeonData.remove(dungeonName)
        }, 20L)
    }

}
