/*
 * Keeps a concurrent registry of dungeon maps keyed by their folder name and filled from the
 * plugin's map directory. init must run before any other call, since it creates the registry and
 * imports every entry found there. Each import checks the folder name, removes entries whose names
 * contain "uid", wraps the folder in a DungeonMap and creates matching content. getMap throws for
 * unknown names, and cacheDungeonMaps preloads every registered map only on world-creator versions
 * above 4.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.deleteRecursively

import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.common.dungeon.DungeonMap
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

class MapManager {
    /**
     * Reading this before init() runs throws UninitializedPropertyAccessException.
     */
    private lateinit var maps: ConcurrentHashMap<String, DungeonMap>

    fun init() {
        maps = ConcurrentHashMap()
        var files = File(PluginManager.MAP_PATH).listFiles()
        // A missing map folder gets the bundled default dungeon written out, and the folder is
        // listed again after that write.
        if (files == null) {
            DungeonPlus.instance.plugin.saveResource("map/defaultDungeon", true)
            files = File(PluginManager.MAP_PATH).listFiles()
        }
        // This throws a NullPointerException if the folder still cannot be listed after the
        // default resource is saved.
        files!!.forEach {
            // Every entry goes through importMap, and plain files are skipped there without any
            // message.
            importMap(it, Bukkit.getConsoleSender())
        }
    }

    /**
     * Resolves the name under MAP_PATH, so a name with no matching folder ends in the import-error
     * message.
     */
    fun import_(mapName: String, sender: CommandSender) {
        importMap(File("${PluginManager.MAP_PATH}/$mapName"), sender)
    }

    private fun importMap(mapDirectory: File, sender: CommandSender) {
        val dungeonName = mapDirectory.name
        // Names containing characters in the CJK ideograph range are rejected before any file
        // access.
        if (dungeonName.contains("[\\u4e00-\\u9fa5]".toRegex())) {
            sender.sendLang("dungeon-map-import-name-error",dungeonName)
            return
        }
        if (mapDirectory.exists()) {
            if (mapDirectory.isDirectory) {
                // A name that is already registered is skipped silently and keeps its existing
                // DungeonMap and content.
                if (!maps.containsKey(dungeonName)) {
                    mapDirectory.listFiles()?.forEach {
                        // Matches any entry whose name contains "uid", so "uid.dat" and a folder
                        // named "myuid" are both deleted.
                        if (it.name.contains("uid")) {
                            it.deleteRecursively()
                        }
                    }
                    maps[dungeonName] = DungeonMap(mapDirectory)
                    DungeonPlus.contentManager.createContent(dungeonName)
                    sender.sendLang("dungeon-map-import",dungeonName)
                }
            }
        } else {
            sender.sendLang("dungeon-map-import-error",dungeonName)
        }
    }

    fun getMap(mapName: String, sender: CommandSender? = null): DungeonMap {
        return maps[mapName] ?: run {
            // With no sender, the not-found message goes to the console.
            sender?.sendMessage("§f[§6!§f] '$mapName' 地图不存在") ?: Bukkit.getConsoleSender().sendMessage("§f[§6!§f] '$mapName' 地图不存在")
            // error(Unit) throws an IllegalStateException whose message is "kotlin.Unit", so
            // callers never get null back.
            error(Unit)
        }
    }

    fun cacheDungeonMaps() {
        if (WorldCreatorAPI.version > 4) {
            console().sendMessage("§f开始预加载 §6DungeonPlus §f地牢地图,共 §6${maps.size} §f个地图,请耐心等待...")
            maps.values.forEach {
                it.cache()
            }
        }
    }

    fun removeDungeonMapWorld() {
        // The whole world container is wiped, then recreated empty so later world creation has a
        // folder to write into.
        WorldCreatorAPI.getWorldContainer().deleteRecursively()
        WorldCreatorAPI.getWorldContainer().mkdirs()
    }
}
