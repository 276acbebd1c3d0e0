/*
 * Loads each folder under the map path as a DungeonMap keyed by folder name, and creates content
 * for it. init() must run first: it creates the lateinit map, then imports every entry, extracting
 * the bundled default dungeon when the folder cannot be listed. getMap reads that map, and
 * removeDungeonMapWorld clears dungeon_ folders from the world container.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.dungeon.DungeonMap
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

class MapManager {

    private lateinit var maps: ConcurrentHashMap<String, DungeonMap>

    fun init() {
        maps = ConcurrentHashMap()
        var files = File(PluginManager.MAP_PATH).listFiles()
        // listFiles() gives null when the folder is missing; saveResource with replace set to true
        // writes the bundled map along with its folders.
        if (files == null) {
            DungeonPlus.instance.plugin.saveResource("map/defaultDungeon", true)
            files = File(PluginManager.MAP_PATH).listFiles()
        }
        files?.forEach {
            this.import(it, Bukkit.getConsoleSender())
        }
    }

    fun import(mapName: String, sender: CommandSender) {
        val map = File("${PluginManager.MAP_PATH}/$mapName")
        this.import(map, sender)
    }

    private fun import(mapDirectory: File, sender: CommandSender) {
        val dungeonName = mapDirectory.name
        // map names containing CJK characters are rejected
        if ("[\u4e00-\u9fa5]".toRegex().containsMatchIn(dungeonName)) {
            sender.sendLang("dungeon-map-import-name-error", dungeonName)
            return
        }
        if (mapDirectory.exists()) {
            // Existing plain files and names already loaded are skipped without any message.
            if (mapDirectory.isDirectory && !maps.containsKey(dungeonName)) {
                mapDirectory.listFiles().forEach {
                    // Substring match, so any child file or folder whose name contains uid is
                    // deleted.
                    if (it.name.contains("uid")) {
                        it.deleteRecursively()
                    }
                }
                maps[dungeonName] = DungeonMap(mapDirectory)
                DungeonPlus.contentManager.createContent(dungeonName)
                sender.sendLang("dungeon-map-import", dungeonName)
            }
        } else {
            sender.sendLang("dungeon-map-import-error", dungeonName)
        }
    }

    fun getMap(mapName: String, sender: CommandSender? = null): DungeonMap {
        // error(Unit) throws IllegalStateException, so a missing name never yields null.
        return maps[mapName] ?: run {
            sender?.sendMessage("\u00a7f[\u00a76!\u00a7f] '$mapName' 地图不存在") ?: Bukkit.getConsoleSender()
                .sendMessage("\u00a7f[\u00a76!\u00a7f] '$mapName' 地图不存在")
            error(Unit)
        }
    }

    fun removeDungeonMapWorld() {
        File(Bukkit.getWorldContainer().path).listFiles()!!.filter { it.name.contains("dungeon_") }.forEach {
            it.deleteRecursively()
        }
    }

}
