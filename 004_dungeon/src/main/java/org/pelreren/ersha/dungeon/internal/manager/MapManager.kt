/*
 * Keeps the registry of dungeon map templates loaded from the plugin's map folder and drives what
 * happens to them at server start. `init` must run first, because it creates `maps` and reads the
 * `dungeon-pre-folder` settings that the other methods use. It then imports each subdirectory as a
 * `DungeonMap`. `startPreCreateFolder` fills per-map storages with pre-created worlds as
 * configured. `initServerWorldsAutoSave` replaces the server's built-in autosave with a scheduled
 * task that skips dungeon worlds and filtered worlds.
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
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.getProperty
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.invokeMethod
import org.pelreren.ersha.dungeon.taboolib.library.reflex.Reflex.Companion.setProperty
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

class MapManager {
    lateinit var maps: ConcurrentHashMap<String, DungeonMap>

    var preFolder: Boolean = true
    var instanceKeep = false
    var startInterval = true
    var autoSaveTime: Double = 8.0
    var autoSaveFilters: List<String> = emptyList()

    fun init() {
        this.maps = ConcurrentHashMap()
        // `listFiles` returns null when the folder is missing or is not a directory. In that case
        // only the default `level.dat` is written out, and nothing is imported during this call.
        val mapPaths = File(PluginManager.MAP_PATH).listFiles()
        if (mapPaths == null) {
            DungeonPlus.instance.plugin.saveResource("map/defaultDungeon/level.dat", true)
        }
        mapPaths?.forEach {
            importMapDirectory(it, Bukkit.getConsoleSender())
        }
        // The settings are read after the import loop, so they are not yet in effect while
        // directories are being imported.
        preFolder = DungeonPlus.config.getBoolean("dungeon-pre-folder.enable", true)
        instanceKeep = DungeonPlus.config.getBoolean("dungeon-pre-folder.instance-keep", false)
        // `startInterval` can only be true when `preFolder` is enabled.
        startInterval = preFolder && DungeonPlus.config.getBoolean("dungeon-pre-folder.start-interval", true)
        autoSaveTime = DungeonPlus.config.getDouble("dungeon-pre-folder.auto-save", 8.0)
        autoSaveFilters = DungeonPlus.config.getStringList("dungeon-pre-folder.auto-save-filter")
    }

    fun startPreCreateFolder() {
        val start = System.currentTimeMillis()
        WorldCreatorAPI.API.endInfo()
        val section = DungeonPlus.config.getConfigurationSection("dungeon-pre-folder")
        // Each key other than `enable` is treated as a map name. Keys with no registered map are
        // skipped by the `maps` lookup. Each child key names a storage, and its integer value is
        // the number of worlds to pre-create in it.
        section?.getKeys(false)?.forEach { name ->
            if (name != "enable") {
                val map = maps[name] ?: return@forEach
                val nameSection = section.getConfigurationSection(name)
                nameSection?.getKeys(false)?.forEach {
                    val amount = nameSection.getInt(it)
                    map.getStorage(it).startPreCreateStorage(it, amount)
                }
            }
        }
        // This runs as a scheduled task, after the pre-creation above. It removes each queued
        // world whose `initState()` returns true from the server's world list.
        submit {
            maps.values.forEach { map ->
                map.storages.values.forEach { dungeonStorage ->
                    dungeonStorage.queue.forEach {
                        if (it.initState()) {
                            WorldCreatorAPI.API.removeMinecraftServerWorld(it.dungeonWorld!!)
                        }
                    }
                }
            }
            console().sendMessage("§6DungeonPlus: §f已将缓存中已加载的空闲世界占用调至最低")
        }

        WorldCreatorAPI.API.startInfo()
        val end = System.currentTimeMillis()
        console().sendMessage("§6DungeonPlus§f: 地牢世界预缓存完成,共耗时 §6${(end - start) / 1000.0}§fms")
    }

    fun initServerWorldsAutoSave() {
        // The server's console object is read by reflection. If it is null, nothing below runs and
        // no save task is scheduled.
        val console = Bukkit.getServer().getProperty<Any>("console", remap = false)
        console().sendMessage("§6DungeonPlus§f: MinecraftServer $console")
        console?.also { mc ->
            mc.setProperty("autosavePeriod", 0, remap = false)
            console().sendMessage("§6DungeonPlus§f: Close def auto-save (" + mc.getProperty<Any>("autosavePeriod", remap = false) + ")")
            // `autoSaveTime` is in minutes and is converted to ticks at 20 per second. For
            // example, 8.0 gives 20*60*8 = 9600 ticks, and the same value is used as both the
            // first delay and the repeat period.
            val interval = (20 * 60 * autoSaveTime).toLong() // world save interval
            submit(delay = interval, period = interval) {
                console().sendMessage("DungeonPlus: 开始保存世界")
                Bukkit.savePlayers()
                Bukkit.getWorlds().forEach { world ->
                    run {
                        if (world.isAutoSave && !autoSaveFilters.contains(world.name) && !DungeonPlus.dungeonManager.isDungeonWorld(world)) {
                            // save all worlds without DungeonWorld and filters
                            if (WorldCreatorAPI.version < 6) {
                                world.invokeMethod<Unit>("save", false, remap = false)
                            } else {
                                world.invokeMethod<Unit>("save", remap = false)
                            }
                        }
                    }
                }
                console().sendMessage("DungeonPlus: 保存世界完成")
            }
        }
    }

    fun import(mapName: String, sender: CommandSender) {
        importMapDirectory(File(PluginManager.MAP_PATH + "/" + mapName), sender)
    }

    private fun importMapDirectory(mapDirectory: File, sender: CommandSender) {
        val mapName = mapDirectory.name
        // The pattern matches any character in the Unicode range U+4E00 to U+9FA5.
        val condition = Regex("[\\u4e00-\\u9fa5]")
        if (condition.containsMatchIn(mapName)) {
            // don't contain chinese
            sender.sendLang("dungeon-map-import-name-error", mapName)
            return
        }
        if (!mapDirectory.exists()) {
            sender.sendLang("dungeon-map-import-error", mapName)
            return
        }
        // A directory whose name is already registered is skipped without sending any message.
        // Files and folders whose names contain `uid` are deleted from the template before it is
        // registered.
        if (mapDirectory.isDirectory && !maps.containsKey(mapName)) {
            mapDirectory.listFiles()?.forEach {
                if (it.name.contains("uid")) {
                    it.deleteRecursively()
                }
            }
            maps[mapName] = DungeonMap(mapDirectory)
            DungeonPlus.contentManager.createContent(mapName)
            sender.sendLang("dungeon-map-import", mapName)
        }
    }

    fun getMap(mapName: String, sender: CommandSender? = null): DungeonMap {
        return maps[mapName] ?: kotlin.run {
            // `sendMessage` returns Unit, so the console fallback runs only when `sender` is null.
            sender?.sendMessage("§f[§6!§f] '$mapName' 地图不存在") ?: run {
                Bukkit.getConsoleSender().sendMessage("§f[§6!§f] '$mapName' 地图不存在")
            }
            // `error` throws `IllegalStateException`, so callers never receive null. Instead, an
            // unknown map name ends in an exception after the message has been sent.
            return@run error(Unit)
        }
    }

    fun cacheDungeonMaps() {
        // Maps are pre-cached only when the API version is above 4. Otherwise this method does
        // nothing.
        if (WorldCreatorAPI.version > 4) {
            console().sendMessage("§f开始预加载 §6DungeonPlus §f地牢地图,共 §6${maps.size} §f个地图,请耐心等待...")
            maps.values.forEach { it.cache() }
        }
    }

    fun removeDungeonMapWorld() {
        // This wipes the entire world container directory and then recreates it empty.
        WorldCreatorAPI.worldContainer.run {
            deleteRecursively()
            mkdirs()
        }
    }

}
