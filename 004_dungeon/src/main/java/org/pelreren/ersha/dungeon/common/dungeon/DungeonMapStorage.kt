/*
 * Keeps a pool of copied dungeon map folders so a dungeon can take a ready copy instead of copying
 * the template when it starts. startPreCreateStorage copies the template map into the world
 * container the requested number of times and passes each folder to saveStorage, which queues it.
 * getStorageOrCreateFile takes the oldest queued entry, or makes a fresh copy when the queue is
 * empty. When instanceKeep is on, each copy's world is also loaded ahead of time. save takes that
 * world off the server's world lists on the main thread, and use puts it back when a dungeon
 * claims the entry.
 */
package org.pelreren.ersha.dungeon.common.dungeon

import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.WorldCreator
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.common.api.world.beta.RegionStorageCentral
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console

class DungeonMapStorage(var map: DungeonMap) {

    var queue: ConcurrentLinkedQueue<MapStorage> = ConcurrentLinkedQueue()

    /**
     * A fresh copy overwrites any existing folder of that name and has no world attached, so its
     * initState() returns false.
     */
    fun getStorageOrCreateFile(mapName: String, uid: String): MapStorage {
        val storage: MapStorage

        storage = if (queue.isNotEmpty()) {
            queue.poll()
        } else {
            val folder = File(WorldCreatorAPI.worldContainer, "$mapName")
            map.map.copyRecursively(folder, true)
            MapStorage(folder, uid)
        }
        return storage
    }

    fun saveStorage(folder: File, dungeonWorld: World? = null) {
        // The uid is the last "_"-separated part of the folder name
        val uid = folder.name.split("_").last()
        // Entries are matched by folder name, so returning the same folder twice does not queue it
        // twice.
        val repeat = queue.any { it.folder.name == folder.name }
        if (!repeat) {
            val storage = MapStorage(folder, uid)
            if (dungeonWorld != null && DungeonPlus.mapManager.instanceKeep) {
                storage.save(dungeonWorld)
            }
            queue.offer(storage)
        }
    }

    /**
     * Underscores in the dungeon name become "^" so that saveStorage's split yields only the uid.
     * For example, "ice_cave" with uid "x1" gives "dungeon_ice^cave_x1", and its last part is
     * "x1". If amount is zero or less, nothing is copied but the message is still sent.
     */
    fun startPreCreateStorage(dungeonName: String, amount: Int) {
        for (index in 1..amount) {
            val uid = map.createRandomId()
            val folder = File(
                WorldCreatorAPI.worldContainer,
                "dungeon_${dungeonName.replace("_","^")}_$uid"
            )
            map.map.copyRecursively(folder, true)

            if (DungeonPlus.mapManager.instanceKeep) {
                var world: World?
                world = WorldCreator(folder.name)
                    .environment(World.Environment.NORMAL).run {
                        // createWorld may return null; the safe calls then skip chunk loading, and
                        // the storage is saved without a world.
                        val creator = WorldCreatorAPI.API.createWorld(this, true, map.mapFileName)
                        // Preload the chunks of the stored regions
                        if (RegionStorageCentral.isStorage(map.mapFileName)) {
                            RegionStorageCentral.getStorage(map.mapFileName)
                                .regions
                                .forEach { (x, z) -> creator?.getChunkAt(x, z) }
                        }
                        creator
                    }
                saveStorage(folder, world)
            } else {
                saveStorage(folder)
            }
        }
        console().sendMessage("§f[§6DungeonPlus§f] 成功预缓存 §6$dungeonName §f空闲地牢地图 §8*$amount")
    }

    class MapStorage(val folder: File, val uid: String) {
        var dungeonWorld: World? = null

        fun name(): String = folder.name

        fun initState(): Boolean {
            return dungeonWorld != null
        }

        /**
         * The main-thread job is only scheduled, so this returns before the world is
         * re-registered. dungeonWorld must have been set by save, or the !! throws.
         */
        fun use(): World {
            Bukkit.getScheduler().callSyncMethod(DungeonPlus.plugin) {
                dungeonWorld?.entities?.filter{ it !is Player }?.forEach(Entity::remove)
                WorldCreatorAPI.API.addCraftWorld(dungeonWorld!!)
                WorldCreatorAPI.API.addMinecraftServerWorld(dungeonWorld!!)
            }
            return dungeonWorld!!
        }

        /**
         * The world stays referenced here while it is removed from the server's world lists, and
         * use adds it back later.
         */
        fun save(dungeonWorld: World): MapStorage {
            this.dungeonWorld = dungeonWorld
            Bukkit.getScheduler().callSyncMethod(DungeonPlus.plugin) {
                WorldCreatorAPI.API.removeCraftWorld(dungeonWorld)
                WorldCreatorAPI.API.removeMinecraftServerWorld(dungeonWorld)
            }
            return this
        }

    }


}
