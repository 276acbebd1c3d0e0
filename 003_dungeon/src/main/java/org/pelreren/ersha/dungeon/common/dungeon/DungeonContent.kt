/*
 * Holds one dungeon's editable content: an options config, monster and obstacle sets, script
 * lists, and task and interaction scripts read from folders under the dungeon's data path. The
 * constructor loads only the script lists, with colour codes applied, and leaves tasks and
 * interactions empty. They stay empty until loadDungeonTask and loadDungeonInteractScript run, or
 * reload runs. save writes the lists back without colour codes and can reload afterwards.
 */
package org.pelreren.ersha.dungeon.common.dungeon

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.Location
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.dungeon.interact.DungeonInteract
import org.pelreren.ersha.dungeon.common.dungeon.monster.DungeonMonster
import org.pelreren.ersha.dungeon.common.dungeon.obstacle.DungeonObstacle
import org.pelreren.ersha.dungeon.internal.dungeon.DungeonMeta
import org.pelreren.ersha.dungeon.taboolib.module.chat.colored
import org.pelreren.ersha.dungeon.taboolib.module.chat.uncolored
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Type
import org.pelreren.ersha.dungeon.utils.StringUtil

class DungeonContent(dungeonName: String, options: Configuration, monsters: Configuration, obstacles: Configuration) : Cloneable {
    val dungeonName: String
    val path: String
    val options: Configuration
    var contentMeta: DungeonMeta.ContentMeta
    var dungeonMonster: DungeonMonster
    var dungeonObstacle: DungeonObstacle
    var dungeonInteract: DungeonInteract
    var dungeonTaskGroup: HashMap<String, DungeonTask>
    var dungeonInitScript: MutableList<String>
    var startConditionScript: MutableList<String>
    var startActionScript: MutableList<String>
    var dungeonRewardScript: MutableList<String>
    /**
     * Hands out a clone, so callers cannot change the stored task; an unknown id logs a console
     * message naming the dungeon and id and returns null.
     */
    fun getTask(taskId: String): DungeonTask? =
        if (dungeonTaskGroup.containsKey(taskId)) {
            dungeonTaskGroup[taskId]?.clone()
        } else {
            Bukkit.getConsoleSender().sendMessage("§f[§6!§f] '$dungeonName' 地牢内不存在 $taskId 地牢任务")
            null
        }

    fun setDefaultSpawn(location: Location) {
        // "setSpawn".lowercase() is "setspawn" and contains is case-sensitive, so any lowercase
        // setspawn line is replaced and at most one spawn line remains.
        dungeonInitScript.removeIf { it.contains("setSpawn".lowercase()) }
        dungeonInitScript.add("\$setspawn{location=${StringUtil.toText(location)}} @init")
    }

    internal fun loadDungeonTask() {
        // Starts from an empty map so tasks whose files were deleted vanish on reload.
        dungeonTaskGroup = hashMapOf()
        File(this.path, "task").listFiles()?.forEach {
            // Replaces every ".yml" in the name, e.g. "boss.yml" becomes "boss".
            val taskId = it.name.replace(".yml", "")
            val file = Configuration.loadFromFile(it, Type.YAML)
            val foreachKey: Set<String> = file.getKeys(false)
            if (foreachKey.isEmpty()) return@forEach
            for (taskName in foreachKey) {
                // A file holding only a "task" section is registered under the file name
                if (foreachKey.size == 1 && taskName == "task") {
                    // Only the first map of the section is read; each key must parse as an Int
                    // ("1" becomes 1) or toInt throws, and an empty list makes first() throw.
                    val actions = file.getMapList("task")
                        .first()
                        .map { Pair(it.key.toString().toInt(), it.value as List<String>) }
                        .toMap()
                    dungeonTaskGroup[taskId] = DungeonTask(taskId, actions)
                } else {
                    val actions = file.getMapList(taskName)
                        .first()
                        .map { Pair(it.key.toString().toInt(), it.value as List<String>) }
                        .toMap()
                    // Tasks are keyed by section name across all files, so a repeated name
                    // overwrites the earlier entry in listFiles order.
                    dungeonTaskGroup[taskName] = DungeonTask(taskName, actions)
                }
            }
        }
    }

    internal fun loadDungeonInteractScript() {
        // A fresh DungeonInteract drops previously loaded interactions before the folder is read
        // again.
        dungeonInteract = DungeonInteract(this)
        File(this.path, "interact").listFiles()?.forEach {
            dungeonInteract.load(Configuration.loadFromFile(it, Type.YAML))
        }
    }

    internal fun reload() {
        dungeonMonster.reload()
        dungeonObstacle.reload()
        this.loadDungeonTask()
        this.loadDungeonInteractScript()
    }

    internal fun save(reload: Boolean) {
        dungeonMonster.save()
        dungeonObstacle.save()
        // uncolored reverses the colored() applied at construction, so the file keeps plain text.
        options["dungeon-init-script"] = dungeonInitScript.uncolored()
        options["dungeon-start.condition"] = startConditionScript.uncolored()
        options["dungeon-start.action-script"] = startActionScript.uncolored()
        options["dungeon-reward-script"] = dungeonRewardScript.uncolored()
        options.saveToFile()
        if (reload) this.reload()
    }

    /**
     * Only the monster, obstacle and interaction objects are cloned; options, script lists and the
     * task map stay shared with the original.
     */
    public override fun clone(): DungeonContent {
        val cloneDungeonInfo = super.clone() as DungeonContent
        cloneDungeonInfo.dungeonMonster = this.dungeonMonster.clone()
        cloneDungeonInfo.dungeonObstacle = this.dungeonObstacle.clone()
        cloneDungeonInfo.dungeonInteract = this.dungeonInteract.clone()
        return cloneDungeonInfo
    }

    init {
        this.dungeonName = dungeonName
        this.options = options
        // With data folder "plugins/X" and name "cave" this gives "plugins/X/dungeon/cave".
        this.path = DungeonPlus.instance.plugin.dataFolder.path + "/dungeon/" + dungeonName
        contentMeta = DungeonMeta.ContentMeta()
        dungeonMonster = DungeonMonster(monsters)
        dungeonObstacle = DungeonObstacle(obstacles)
        dungeonInteract = DungeonInteract(this)
        dungeonTaskGroup = hashMapOf()
        dungeonInitScript = options.getStringList("dungeon-init-script").colored().toMutableList()
        startConditionScript = options.getStringList("dungeon-start.condition").colored().toMutableList()
        startActionScript = options.getStringList("dungeon-start.action-script").colored().toMutableList()
        dungeonRewardScript = options.getStringList("dungeon-reward-script").colored().toMutableList()
    }
}
