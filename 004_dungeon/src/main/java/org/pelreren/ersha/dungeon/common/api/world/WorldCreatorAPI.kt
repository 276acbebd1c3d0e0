/*
 * Declares the version-specific world operations dungeons rely on; the companion picks the
 * implementation on first use of API by building a class name from the major and minor version and
 * loading it through nmsProxy. It also hands out dimension numbers, logs creation timing, and
 * preloads a map: it copies the map into the cache folder, creates the world with preload set,
 * unloads it and deletes the copy, with output paused between endInfo and startInfo.
 */
package org.pelreren.ersha.dungeon.common.api.world

import java.io.File

import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.WorldCreator
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.common.dungeon.DungeonMap
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.dataFolder
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.dungeon.taboolib.module.nms.nmsProxy

abstract class WorldCreatorAPI {

    abstract fun createWorld(creator: WorldCreator, preload: Boolean = false, mapName: String? = null): World?

    abstract fun createWorld(creator: WorldCreator, dungeon: Dungeon, key: String): World?
    abstract fun removeCraftWorld(world: World)
    abstract fun removeMinecraftServerWorld(world: World)
    abstract fun addCraftWorld(world: World)
    abstract fun addMinecraftServerWorld(world: World)
    abstract fun getChestItems(inventory: Inventory): List<ItemStack>

    open fun unloadWorld(world: World) {}

    abstract fun endInfo()
    abstract fun startInfo()

    companion object {

        // Adds the counter to the server value and then increments it, so with serverDimension 10
        // the first call returns 11 and the next 12; @Synchronized keeps two concurrent callers
        // from getting the same offset.
        @Synchronized
        fun nextDimension(serverDimension: Int): Int {
            return serverDimension + dimension++
        }

        fun sendCreateInfo(
            dungeon: Dungeon, team: Team,
            key: String, create: Boolean = true
        ) {

            // The start time is read from the dungeon's meta data, and the closure fills it in
            // when the key is absent; the cast fails if a non-Long value was stored under that
            // key.
            val start = dungeon.dungeonMeta.data.computeIfAbsent(
                "init-dungeon-start-time",
                WorldCreatorAPICompanionSendCreateInfoInlinedGetOrDefaultClosure()
            ) as Long
            val end = System.currentTimeMillis()
            val time = end - start

            console().sendMessage("§f地牢 §6${dungeon.dungeonContent.dungeonName} §f创建信息 §7($key)")
            console().sendMessage("§f ┣  队长 §6${team.leaderPlayer?.name ?: "未知队长"} §f人数 §6${team.players.size}")
            // create picks the chunk-loading line or the idle-cache line; elapsed milliseconds are
            // shown in seconds, so 2500 ms prints 2.5s.
            if (create) {
                console().sendMessage("§f ┣  世界区块加载...")
                console().sendMessage("§f ┗  地牢创建完毕 §7(${time / 1000.0}s)")
            } else {
                console().sendMessage("§f ┣  使用 §6世界空闲缓存")
                console().sendMessage("§f ┗  地牢创建完毕 §7(${time / 1000.0}s)")
            }
        }

        var worldContainer = File(dataFolder, "dungeon-caches")  // 临时世界目录
        val version = MinecraftVersion.major
        private val minorVersion = MinecraftVersion.minor
        private var dimension = 1

        /**
         * 预加载地牢地图
         * @param map 要预加载的地牢地图
         */
        fun cache(map: DungeonMap) {

            // 记录预加载耗时
            val start = System.currentTimeMillis()

            // 创建预加载使用的世界
            val mapName = map.mapFileName
            val worldName = "dungeon_${mapName}_cache"
            val cacheMap = File(
                worldContainer,
                worldName
            )
            // Overwrites any leftover cache folder with the same name, so the world loads from a
            // fresh copy of the map.
            map.map.copyRecursively(cacheMap, true)
            val creator = WorldCreator(cacheMap.name).environment(World.Environment.NORMAL)
            // 加载并直接卸载
            val api = API
            console().sendMessage("§f(开始) 预加载 §6${mapName} §f地牢地图")
            // Creation output is paused around the preload and resumed afterwards, even when
            // createWorld returns null or throws.
            api.endInfo()
            try {
                val cache = api.createWorld(creator, true)
                cache?.unloadWorld()
                // Runs whether createWorld returned a world or null; if createWorld throws, the
                // copied folder stays on disk.
                cacheMap.deleteRecursively()
            } finally {
                api.startInfo()
            }

            // 记录预加载耗时
            val end = System.currentTimeMillis()
            val time = (end - start) / 1000.0
            console().sendMessage("§f(完毕) 预加载 §6${mapName} §f地牢地图,耗时 §7${time}s")
        }


        var isCatServer = false

        init {
            // Uppercases the server name first, so CatServer or Mohist match in any casing; this
            // runs after the false initializer above.
            isCatServer = Bukkit.getName().uppercase() == "CATSERVER" || Bukkit.getName().uppercase() == "MOHIST"
        }

        val API by lazy {
            // Major 12 gets one fixed suffix, major 11 is split by minor version, and major 10
            // below minor 2 gets its own suffix; any other major uses major plus 8, so major 9
            // yields suffix 17.
            val cacheVersion =
                "org.pelreren.ersha.dungeon.common.api.world.version.WorldVersion" + if (version == 12) {
                    "20R2"
                } else if (version == 11) {
                    when (minorVersion) {
                        in 0..2 -> "19R1"
                        3 -> "19R2"
                        in 4..Int.MAX_VALUE -> "19R3"
                        else -> "19R1"
                    }
                } else if (version == 10 && minorVersion < 2) {
                    "18R1"
                } else {
                    (version + 8).toString()
                }
            console().sendMessage("§f[§6DungeonPlus§f] Dungeon WorldCreatorAPI $version($minorVersion)")
            nmsProxy<WorldCreatorAPI>(cacheVersion)
        }

        // True only for major versions 4 and 5.
        var asyncCreate = version in 4..5
    }
}
