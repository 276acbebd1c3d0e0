/*
 * Wraps a template world folder and turns it into live dungeon worlds. On construction it adds up
 * the sizes of the files directly inside the folder's region subfolder and stores the total in
 * megabytes as a two-decimal string in time. createDungeonWorld first fires a content event that
 * may supply a ready world. Otherwise it copies the template into the world container under a
 * generated folder name, loads that copy through generator and hands the dungeon and folder name
 * to the callback. updateMapFolder later replaces the template with an edited folder.
 */
package org.pelreren.ersha.dungeon.common.dungeon

import java.io.File
import java.util.UUID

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

class DungeonMap(var map: File) {

    val mapFileName get() = map.name

    var time = "0.0"

    private var regionLength: Long = 0

    init {
        val folder = File(map, "region")
        if (folder.exists()) {
            folder.listFiles()?.forEach {
                if (!it.isDirectory) {
                    // Only plain files count; subfolders of region are skipped, not walked.
                    regionLength += it.length()
                }
            }
        }
        // 2,500,000 bytes gives 2,500,000 / 1,000,000.0 = 2.5, formatted as "2.50".
        time = String.format("%.2f", regionLength / 1_000_000.0)
    }

    /**
     * 生成8位随机字符串唯一ID
     */
    private fun createRandomId() = UUID.randomUUID().toString().split("-").first().uppercase()

    /**
     * 创建副本地图文件夹名
     */
    private fun createDungeonFolderName(dungeon: Dungeon, random: String) =
        dungeon.dungeonName.replace("_", "^").run {
            // For dungeonName "ice_cave" and random "1A2B3C4D" this gives
            // "dungeon_ice^cave_1A2B3C4D". Edit mode always yields "dungeon_ice^cave_edit", so
            // each edit session maps to the same folder.
            if (dungeon.dungeonEditMode) "dungeon_${this}_edit" else "dungeon_${this}_$random"
        }

    /**
     * 缓存地图
     */
    fun cache() {
        WorldCreatorAPI.cache(this)
    }

    /**
     * 创建副本世界
     */
    @Synchronized
    fun createDungeonWorld(dungeon: Dungeon, state: Boolean, func: (Dungeon, String) -> Unit) {
        val randomUid = createRandomId()
        val dungeonName = dungeon.dungeonName
        val mapName = createDungeonFolderName(dungeon, randomUid)

        val contentEvent = DungeonContentEvent(
            dungeon.dungeonContent,
            DungeonWorldCreateEvent(dungeon.dungeonContent, dungeonName, mapName),
            !Bukkit.isPrimaryThread()
        )
        contentEvent.call()

        val createEvent = contentEvent.sourceEvent
        // A world set on the event by a listener is used as is: no folder is copied or loaded.
        if (createEvent is DungeonWorldCreateEvent && createEvent.world != null) {
            dungeon.dungeonWorld = createEvent.world!!
            func(dungeon, mapName)
            return
        }

        // When state is false, the copy happens now and world loading is deferred to a task. When
        // true, both run immediately on the calling thread.
        if (!state) createSyncDungeonWorld(dungeon, randomUid, mapName, func)
        else {
            val folder = File(WorldCreatorAPI.worldContainer, mapName)
            // With overwrite set to true, files left in a folder of the same name are replaced.
            map.copyRecursively(folder, true)
            dungeon.dungeonWorld = generator(dungeon, folder, randomUid)
            func(dungeon, mapName)
        }
    }

    private fun createSyncDungeonWorld(dungeon: Dungeon, randomUid: String, mapName: String, func: (Dungeon, String) -> Unit) {
        val map = File(WorldCreatorAPI.worldContainer, mapName)
        this.map.copyRecursively(map, true)

        // dungeonWorld stays unset until this task runs, and func is called only after it.
        submit {
            dungeon.dungeonWorld = generator(dungeon, map, randomUid)
            func(dungeon, mapName)
        }
    }

    /**
     * 生成副本世界
     *
     * @param dungeon 地下城对象
     * @param folder 地下城文件夹
     * @param random 地下城ID(仅编辑模式不使用)
     * @return 世界对象
     */
    fun generator(dungeon: Dungeon, folder: File, random: String): World {
        // Edit mode passes a fixed key in place of the random id.
        val key = if (dungeon.dungeonEditMode) "编辑地牢" else random
        val creator = WorldCreator(folder.name).environment(World.Environment.NORMAL)

        var dungeonWorld: World? = null
        var createNumber = 0
        // Below version 4 the world is created once with no retry; a null result throws at the !!.
        if (WorldCreatorAPI.version < 4) {
            dungeonWorld = creator.createWorld()!!
        } else {
            // 最多尝试三次创建世界
            while (dungeonWorld == null) {
                // Only thrown exceptions raise createNumber, so the third failure notifies the
                // team and aborts with a NullPointerException.
                if (createNumber == 3) {
                    dungeon.team.sendTeamMessage("§f地牢启动失败,请重新启动地牢挑战...")
                    throw NullPointerException("地牢地图 ${dungeon.dungeonName} 创建时存在异常,尝试重新创建失败,已中断")
                }
                try {
                    dungeonWorld = WorldCreatorAPI.api.createWorld(creator, dungeon, key)
                } catch (e: Exception) {
                    e.printStackTrace()
                    createNumber++
                    console().sendMessage("§f地牢 §6${dungeon.dungeonName} §f地图创建异常,正在重新创建 §7($createNumber)")
                }
            }
        }

        return dungeonWorld!!
    }

    /**
     * 保存地图功能方法
     */
    fun updateMapFolder(dungeonName: String, file: File) {
        val path = map.path
        // The template is deleted now. The edited copy goes in 20 ticks later, followed by
        // deleting the source folder and dropping the editor entries for the dungeon.
        map.deleteRecursively()
        Bukkit.getScheduler().runTaskLater(DungeonPlus.plugin, {
            map = File(path)
            file.copyRecursively(map, true)
            file.deleteRecursively()
            DungeonPlus.editorManager.dungeonEditor.remove(dungeonName)
            DungeonPlus.editorManager.dungeonData.remove(dungeonName)
        }, 20L)
    }

}
