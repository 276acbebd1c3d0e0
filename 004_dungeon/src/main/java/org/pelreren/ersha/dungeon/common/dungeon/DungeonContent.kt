/*
 * Holds one dungeon's editable setup: script lists read from the options configuration, monster
 * and obstacle sets built from their own configurations, tasks and interact scripts loaded from
 * the dungeon's data folder, and snapshots of blocks and chunks to restore. Loading runs through
 * reload, which rebuilds monsters, obstacles, tasks and interactions in that order. save writes
 * the four script lists back into options, saves it, and can reload afterwards. clone makes a
 * shallow copy whose monster, obstacle and interact objects are cloned, while its maps and lists
 * stay shared with the original.
 */
package org.pelreren.ersha.dungeon.common.dungeon

import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.Location
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.area.AreaBlock
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.common.dungeon.interact.DungeonInteract
import org.pelreren.ersha.dungeon.common.dungeon.monster.DungeonMonster
import org.pelreren.ersha.dungeon.common.dungeon.obstacle.DungeonObstacle
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.dungeon.DungeonMeta
import org.pelreren.ersha.dungeon.taboolib.module.chat.colored
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Type
import org.pelreren.ersha.dungeon.utils.StringUtil

class DungeonContent constructor(val dungeonName: String, val options: Configuration, monsters: Configuration, obstacles: Configuration) : Cloneable {

    /**
     * Base folder for this dungeon; the "task" and "interact" subfolders read by the loaders sit
     * under it.
     */
    val path = DungeonPlus.instance.plugin.dataFolder.path + "/dungeon/" + dungeonName

    var contentMeta = DungeonMeta.ContentMeta()
    var dungeonMonster = DungeonMonster(monsters)
    var dungeonObstacle = DungeonObstacle(obstacles)
    var dungeonObstacleAreas = ConcurrentHashMap<String, MutableList<CuboidArea>>()
    var chunkRecords = mutableListOf<String>()
    /**
     * Kept in step with chunkRecords, so the same index in both lists refers to the same chunk.
     */
    var chunkPairs = mutableListOf<Pair<Int, Int>>()
    /**
     * Keyed by the block coordinate string built in addRestoreBlock.
     */
    var restoreBlocks = hashMapOf<String, AreaBlock>()

    /**
     * 地牢交互信息
     *
     * @see DungeonInteract
     */
    var dungeonInteract = DungeonInteract(this)

    /**
     * 地牢任务组
     *
     * @see DungeonTask
     */
    var dungeonTaskGroup = hashMapOf<String, DungeonTask>()

    /**
     * 竞技场启动时自动启动任务
     *
     * @see DungeonTask
     */
    val autoStartTask = hashMapOf<String, Pair<Boolean, DungeonTask.TaskMode>>()

    /**
     * 地牢初始化脚本
     */
    var dungeonInitScript = options.getStringList("dungeon-init-script").colored().toMutableList()

    /**
     * 地牢开始前验证
     */
    // 仅判断条件
    var startConditionScript = options.getStringList("dungeon-start.condition").colored().toMutableList()

    // 开始动作脚本
    var startActionScript = options.getStringList("dungeon-start.action-script").colored().toMutableList()

    /**
     * 地牢奖励脚本
     */
    var dungeonRewardScript = options.getStringList("dungeon-reward-script").colored().toMutableList()

    fun addRestoreBlock(location: Location) {
        // Block coordinates are floored, so a location at 10.7, 64, -3.2 gives the key "10,64,-4".
        val content = "${location.blockX},${location.blockY},${location.blockZ}"
        // The first snapshot of a block wins, so later changes to that block never overwrite the
        // state to restore.
        if (restoreBlocks.containsKey(content)) {
            return
        }
        val block = location.block
        val areaBlock = AreaBlock(
            block.x,
            block.y,
            block.z,
            block.type,
            block.data
        )
        restoreBlocks[content] = areaBlock
    }

    /**
     * Writes every recorded block into the given dungeon's world; the records are kept, so the
     * same set can be restored again.
     */
    fun restoreBlocks(dungeon: Dungeon) {
        val dungeonWorld = dungeon.dungeonWorld
        for (block in restoreBlocks.values) {
            block.create(dungeonWorld)
        }
    }

    /**
     * 入副本存档
     *
     * @param chunk    区块字符串
     * @param x        区块X坐标
     * @param z        区块Z坐标
     */
    fun addChunkRecord(chunk: String, x: Int, z: Int) {
        // Duplicates are detected by the chunk string alone, and the coordinate pair is added only
        // for a new string, keeping both lists the same length.
        if (!chunkRecords.contains(chunk)) {
            chunkRecords.add(chunk)
            chunkPairs.add(x to z)
        }
    }

    /**
     * 获取地牢组
     *
     * @param taskId 组 id
     *
     * @see DungeonTask
     */
    fun getTask(taskId: String): DungeonTask? {
        if (!dungeonTaskGroup.containsKey(taskId)) {
            Bukkit.getConsoleSender().sendMessage("§f[§6!§f] '$dungeonName' 地牢内不存在 $taskId 地牢任务")
            return null
        }
        // Hands out a clone of the stored task, not the stored instance.
        return dungeonTaskGroup[taskId]?.clone()
    }

    fun setDefaultSpawn(location: Location) {
        // 删除旧的默认重生点
        dungeonInitScript.filter { it.contains("setspawn") }.forEach { script -> dungeonInitScript.remove(script) }
        dungeonInitScript.add("\$setspawn{location=${StringUtil.toText(location)}} @init")
    }

    /**
     * 载入地牢任务
     *
     */
    internal fun loadDungeonTask() {
        // A fresh map means tasks whose files were deleted vanish on reload.
        dungeonTaskGroup = hashMapOf()
        File(path, "task").listFiles()?.forEach { file ->
            val id = file.name.replace(".yml", "")
            val conf = Configuration.loadFromFile(file, Type.YAML)
            if (conf.contains("auto-start")) {
                // Each entry is split on spaces: the first word is the task key, the second a
                // boolean, and the third, uppercased, must name a TaskMode constant; fewer than
                // three words fails on indexing.
                val list = conf.getStringList("auto-start").map { node -> node.split(" ") }
                for (args in list) {
                    val b = args[1].toBoolean()
                    val mode: DungeonTask.TaskMode = DungeonTask.TaskMode.valueOf(args[2].uppercase(Locale.getDefault()))
                    autoStartTask[args[0]] = Pair(b, mode)
                }
            }
            val section = conf.getKeys(false)
            if (section.isNotEmpty()) {
                section.forEach {
                    if (it == "auto-start") {
                        return@forEach
                    }
                    // A file whose only top-level key is "task" yields one task named after the
                    // file; a file with "auto-start" and "task" has two keys, so its task is named
                    // "task".
                    if (section.size == 1 && it == "task") {
                        // Only the first map of the list is used; its keys must parse as integers
                        // and its values are cast to string lists.
                        val map = conf.getMapList("task").first()
                            .map { (k, v) -> k.toString().toInt() to v as List<String> }
                            .toMap()
                        dungeonTaskGroup[id] = DungeonTask(id, map)
                    } else {
                        val map = conf.getMapList(it).first()
                            .map { (k, v) -> k.toString().toInt() to v as List<String> }
                            .toMap()
                        dungeonTaskGroup[it] = DungeonTask(it, map)
                    }
                }
            }
        }
    }

    internal fun loadDungeonInteractScript() {
        // Replaced before loading so interactions from removed files do not survive; every file in
        // the folder loads into this one instance.
        dungeonInteract = DungeonInteract(this)
        File(path, "interact").listFiles()?.forEach { file ->
            val conf = Configuration.loadFromFile(file, Type.YAML)
            dungeonInteract.load(conf)
        }
    }

    internal fun reload() {
        dungeonMonster.reload()
        dungeonObstacle.reload()
        loadDungeonTask()
        loadDungeonInteractScript()
    }

    internal fun save(reload: Boolean) {
        dungeonMonster.save()
        dungeonObstacle.save()

        // The in-memory lists are copied into options before saveToFile, so edits made through
        // setDefaultSpawn and similar changes reach disk.
        options["dungeon-init-script"] = dungeonInitScript
        options["dungeon-start.condition"] = startConditionScript
        options["dungeon-start.action-script"] = startActionScript
        options["dungeon-reward-script"] = dungeonRewardScript
        options.saveToFile()

        if (reload) reload()
    }

    public override fun clone(): DungeonContent {
        // super.clone copies fields shallowly, so the three objects below are replaced to keep the
        // copy's monsters, obstacles and interactions independent.
        with(super.clone() as DungeonContent) {
            dungeonMonster = dungeonMonster.clone()
            dungeonObstacle = dungeonObstacle.clone()
            dungeonInteract = dungeonInteract.clone()
            return this
        }
    }

}
