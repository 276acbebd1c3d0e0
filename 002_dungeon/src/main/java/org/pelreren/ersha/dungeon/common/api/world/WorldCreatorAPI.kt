/*
 * Picks a version-specific world-creation implementation once and shares helpers built on it. On
 * first access of API, the companion turns the server's major and minor version into a class
 * suffix and loads the matching WorldVersion class through nmsProxy. cache copies a dungeon map
 * into the cache folder, preloads and unloads it between endInfo and startInfo, then deletes the
 * copy. sendCreateInfo prints the build time, measured from a start stamp in the dungeon's
 * metadata. nextDimension hands out rising dimension ids.
 */
package org.pelreren.ersha.dungeon.common.api.world

import java.io.File
import java.util.Locale

import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.WorldCreator
import org.pelreren.ersha.dungeon.common.dungeon.DungeonMap
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.dataFolder
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.dungeon.taboolib.module.nms.nmsProxy

@Suppress("unused")
abstract class WorldCreatorAPI {

    /**
     * Implementations build the world from creator; cache passes preload as true and unloads the
     * result straight away.
     */
    abstract fun createWorld(creator: WorldCreator, preload: Boolean = false): World?

    abstract fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): World?

    open fun unloadWorld(world: World) {}

    abstract fun startInfo()

    abstract fun endInfo()

    companion object {

        // Each cache call copies a map into a subfolder named dungeon_<map>_cache here.
        var worldContainer = File(dataFolder, "dungeon-caches")
        val version = MinecraftVersion.major

        private val minorVersion = MinecraftVersion.minor

        private var dimension: Int = 1

        var isCatServer = false

        var asyncCreate = false

        val API: WorldCreatorAPI by lazy {
            // The suffix is the major version plus 8 unless a case below overrides it: major 12
            // gives "20", and major 10 with a minor below 2 gives "18R1" instead.
            val namespace = version + 8
            val type = when (version) {
                // Major 11 splits by minor: below 3 uses "19R1", 3 uses "19R2", 4 and above use
                // "19R3".
                11 -> {
                    when {
                        minorVersion < 3 -> "19R1"
                        else -> if (minorVersion >= 4) "19R3" else "19R2"
                    }
                }

                10 -> {
                    if (minorVersion < 2) {
                        "18R1"
                    } else namespace.toString()
                }

                else -> namespace.toString()
            }
            console().sendMessage("§f[§6DungeonPlus§f] Dungeon WorldCreatorAPI $version($minorVersion)")
            nmsProxy<WorldCreatorAPI>("org.pelreren.ersha.dungeon.common.api.world.version.WorldVersion$type")
        }

        init {
            // The name match ignores case, and either CATSERVER or MOHIST sets the flag.
            isCatServer =
                Bukkit.getName().uppercase(Locale.ROOT).let { it == "CATSERVER" || it == "MOHIST" }
            asyncCreate = version in 4..5
        }

        @Synchronized
        fun nextDimension(serverDimension: Int): Int {
            // The counter starts at 1 and rises on each call, so a serverDimension of 0 yields 1
            // and then 2; @Synchronized keeps concurrent callers from getting the same value.
            return dimension++.let { serverDimension + it }
        }

        fun sendCreateInfo(dungeon: Dungeon, team: Team, key: String) {
            val start = dungeon.dungeonMeta.data
                .computeIfAbsent("init-dungeon-start-time") {
                    0L
                } as Long
            val end = System.currentTimeMillis()
            val time = end - start
            console().also { sender ->
                sender.sendMessage("§f地牢 §6${dungeon.dungeonContent.dungeonName} §f创建信息 §7($key)")
                sender.sendMessage("§f ┣  队长 §6${team.leader?.name ?: "未知队长"} §f人数 §6${team.players.size}")
                sender.sendMessage("§f ┣  世界区块加载...")
                sender.sendMessage("§f ┗  地牢创建完毕 §7(${time / 1000.0}s)")
            }
        }

        fun cache(map: DungeonMap) {
            val start = System.currentTimeMillis()
            val dungeonMapName = map.mapFileName
            val folderName = "dungeon_${dungeonMapName}_cache"
            val folder = File(worldContainer, folderName)
            map.map.copyRecursively(folder, true)
            val creator = WorldCreator(folder.name).environment(World.Environment.NORMAL)
            val api = API
            console().sendMessage("§f(开始) 预加载 §6${dungeonMapName} §f地牢地图")
            api.endInfo()
            // The finally block runs startInfo even if createWorld throws, which undoes the
            // endInfo call above.
            try {
                val cache = api.createWorld(creator, true)
                cache?.unloadWorld()
                folder.deleteRecursively()
            } finally {
                api.startInfo()
            }
            val end = System.currentTimeMillis()
            val time = (end - start) / 1000.0
            console().sendMessage("§f(完毕) 预加载 §6${dungeonMapName} §f地牢地图,耗时 §7${time}s")
        }
    }
}
