/*
 * Turns one dungeon template folder into live worlds for dungeon runs. createDungeonWorld first
 * fires a content event that may supply a ready world. Otherwise it copies the template to a new
 * folder or takes a folder from per-dungeon pre-created storage, then loads the world through
 * generator. The callback gets the dungeon and world name after dungeonWorld is set, inline or in
 * a scheduled task depending on state.
 */
package org.pelreren.ersha.dungeon.common.dungeon

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.WorldCreator
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.DungeonContentEvent
import org.pelreren.ersha.dungeon.common.api.event.content.DungeonWorldCreateEvent
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit

class DungeonMap(map: File) {

    var map: File = map

    /**
     * Size of the template's region files in megabytes, set once in init.
     */
    var time = "0.0"

    private var regionLength: Long = 0

    var storages = ConcurrentHashMap<String, DungeonMapStorage>()

    fun getStorage(dungeonName: String): DungeonMapStorage {
        // A plain get serves the common case; computeIfAbsent keeps concurrent callers on one
        // storage per dungeon name.
        return storages[dungeonName] ?: storages.computeIfAbsent(dungeonName) { DungeonMapStorage(this) }
    }

    init {
        // Sums only the direct non-directory files in region, e.g. 2,500,000 bytes gives "2.50";
        // with no region folder it stays "0.00".
        val length = File(map, "region")
        if (length.exists()) {
            length.listFiles()?.forEach {
                if (!it.isDirectory) {
                    regionLength += it.length()
                }
            }
        }
        time = String.format("%.2f", (regionLength / 1000000.0))
    }

    @Synchronized
    fun createDungeonWorld(dungeon: Dungeon, state: Boolean, func: (Dungeon, String) -> Unit) {
        val random = createRandomId()
        val dungeonName: String = dungeon.dungeonName
        val mapName = createDungeonFolderName(dungeon, random)

        val source = DungeonWorldCreateEvent(dungeon.dungeonContent, dungeonName, mapName)
        // The event is flagged asynchronous when this runs off the primary thread.
        val contentEvent = DungeonContentEvent(dungeon.dungeonContent, source, !Bukkit.isPrimaryThread()).apply { call() }
        val event = contentEvent.sourceEvent
        // A listener-supplied world is used as is: nothing is copied, autosave is untouched, and
        // the callback receives mapName.
        if (event is DungeonWorldCreateEvent && event.world != null) {
            dungeon.dungeonWorld = event.world!!
            func(dungeon, mapName)
            return
        }
        // With state false, folder preparation still happens here, but world loading and the
        // callback are deferred.
        if (!state) {
            createSyncDungeonWorld(dungeon, random, mapName, func)
            return
        }
        val folder: File
        var worldName = mapName
        var uid = random
        var world: World? = null
        // 非预先创建 || 编辑模式
        if (dungeon.dungeonEditMode || !DungeonPlus.mapManager.preFolder) {
            folder = File(WorldCreatorAPI.worldContainer, mapName)
            map.copyRecursively(folder, true)
        } else {
            // Pre-created storage decides the folder, world name and uid. An existing world is
            // reused only when the storage is initialised and instanceKeep is on.
            val storage = getStorage(dungeonName).getStorageOrCreateFile(mapName, random)
            folder = storage.folder
            worldName = storage.name()
            uid = storage.uid
            if (storage.initState() && DungeonPlus.mapManager.instanceKeep) {
                WorldCreatorAPI.sendCreateInfo(dungeon, dungeon.team, uid, false)
                world = storage.use()
            }
        }
        // generator loads the folder whenever no world was reused; autosave is disabled for every
        // world set here.
        dungeon.dungeonWorld = world ?: generator(dungeon, folder, uid)
        dungeon.dungeonWorld.setAutoSave(false)
        func(dungeon, worldName)
    }

    private fun createSyncDungeonWorld(dungeon: Dungeon, random: String, mapName: String, func: (Dungeon, String) -> Unit) {
        val folder: File
        var worldName = mapName
        var uid = random
        var world: World? = null
        // 非预先创建 || 编辑模式
        if (dungeon.dungeonEditMode || !DungeonPlus.mapManager.preFolder) {
            folder = File(WorldCreatorAPI.worldContainer, mapName)
            map.copyRecursively(folder, true)
        } else {
            val storage = getStorage(dungeon.dungeonName).getStorageOrCreateFile(mapName, random)
            folder = storage.folder
            worldName = storage.name()
            uid = storage.uid
            if (storage.initState() && DungeonPlus.mapManager.instanceKeep) {
                WorldCreatorAPI.sendCreateInfo(dungeon, dungeon.team, uid, false)
                world = storage.use()
            }
        }
        // The world load and the callback run inside the submitted task, after this method has
        // returned.
        submit {
            dungeon.dungeonWorld = world ?: generator(dungeon, folder, uid)
            dungeon.dungeonWorld.setAutoSave(false)
            func(dungeon, worldName)
        }
    }

    fun generator(dungeon: Dungeon, folder: File, random: String): World {
        // In edit mode every call passes the same fixed key; otherwise the random id is passed.
        val key = if (dungeon.dungeonEditMode) "编辑地牢" else random
        val creator = WorldCreator(folder.name)
            .environment(World.Environment.NORMAL)

        var dungeonWorld: World? = null
        // Older API versions get a single attempt, and a null world throws.
        if (WorldCreatorAPI.version < 4) {
            dungeonWorld = creator.createWorld()!!
        } else {
            var invokeNumber = 0
            var createNumber = 0
            // 最多尝试三次创建世界
            while (dungeonWorld == null) {
                // invokeNumber counts every attempt and createNumber counts exceptions. After
                // three attempts that either return null or throw, this check notifies the team
                // and aborts.
                if (invokeNumber == 3 || createNumber == 3) {
                    dungeon.team.sendTeamMessage("§f地牢启动失败,请重新启动地牢挑战...")
                    throw NullPointerException("地牢地图 ${dungeon.dungeonName} 创建时存在异常,尝试重新创建失败,已中断")
                }
                try {
                    invokeNumber++
                    dungeonWorld = WorldCreatorAPI.API.createWorld(creator, dungeon, key)
                } catch (e: Exception) {
                    e.printStackTrace()
                    createNumber++
                    console().sendMessage("§f地牢 §6${dungeon.dungeonName} §f地图创建异常,正在重新创建 §7($createNumber)")
                    dungeonWorld = null
                }
            }
        }
        return dungeonWorld
    }

    fun updateMapFolder(dungeonName: String, file: File) {
        val path = map.path
        // The old template is deleted at once, but map keeps pointing at the deleted path for 20
        // ticks. During that time the copy task has not yet refilled it, and the editor entries
        // for this dungeon are only cleared after the copy.
        map.deleteRecursively()
        Bukkit.getScheduler().runTaskLater(DungeonPlus.plugin, Runnable {
            val newMap = File(path)
            file.copyRecursively(newMap, true)
            file.deleteRecursively()
            map = newMap
            DungeonPlus.editorManager.dungeonEditor.remove(dungeonName)
            DungeonPlus.editorManager.dungeonData.remove(dungeonName)
        }, 20)
    }

    val mapFileName: String get() {
        return map.name
    }

    fun createRandomId(): String {
        // The first UUID group, eight uppercase hex characters.
        return UUID.randomUUID().toString().split("-")[0].uppercase()
    }

    private fun createDungeonFolderName(dungeon: Dungeon, random: String): String {
        // Underscores become ^ so the folder name's own separators stay distinct, e.g. "ice_cave"
        // with id "1A2B3C4D" gives "dungeon_ice^cave_1A2B3C4D", or "dungeon_ice^cave_edit" in edit
        // mode.
        val name = dungeon.dungeonName.replace("_", "^")
        return if (dungeon.dungeonEditMode) "dungeon_${name}_edit" else "dungeon_${name}_${random}"
    }

    fun cache() {
        WorldCreatorAPI.cache(this)
    }

}
