/*
 * Loads dungeon definitions from per-dungeon folders under the dungeon path into a concurrent map
 * keyed by folder name, and each folder needs option.yml, monster.yml and obstacle.yml. init must
 * run first because it creates the map. createContent seeds a new folder from the bundled defaults
 * and loads it, and reloadContent reloads a folder from disk. getContent returns a clone of the
 * stored entry, or with newInstance a freshly loaded copy that is never stored. Each successful
 * load fires an init event, 10 ticks later when the result is stored and at once when it is not.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.DungeonContentEvent
import org.pelreren.ersha.dungeon.common.api.event.content.DungeonContentInitEvent
import org.pelreren.ersha.dungeon.common.dungeon.DungeonContent
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.configuration.SecuredFile
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Type
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

class ContentManager {
    /**
     * Reading this before init() throws UninitializedPropertyAccessException.
     */
    lateinit var content: ConcurrentHashMap<String, DungeonContent>

    fun init() {
        content = ConcurrentHashMap()
        // listFiles() gives null when the path is missing or not a directory, so nothing is
        // loaded; loose files are rejected inside loadContent.
        File(PluginManager.DUNGEON_PATH).listFiles()?.forEach {
            loadContent(it, true)
        }
    }

    /**
     * Returns null for a non-directory, a folder named "dungeon", or a folder lacking any of the
     * three configs, and logs the last two cases.
     */
    private fun loadContent(dungeon: File, saveToServer: Boolean): DungeonContent? {
        var option: Configuration? = null
        var monster: Configuration? = null
        var obstacle: Configuration? = null

        if (!dungeon.isDirectory) {
            return null
        }

        when (val dungeonName = dungeon.name) {
            "dungeon" -> {
                println("[DungeonPlus] 地牢名请不要使用 [$dungeonName]")
                return null
            }
            else -> {
                // Files with any other name are ignored.
                for (config in dungeon.listFiles()!!) {
                    when (config.name) {
                        "obstacle.yml" -> obstacle = Configuration.loadFromFile(config, Type.YAML)
                        "option.yml" -> option = Configuration.loadFromFile(config, Type.YAML)
                        "monster.yml" -> monster = SecuredFile.loadConfiguration(config)
                    }
                }

                return if (option != null && monster != null && obstacle != null) {
                    val dungeonContent = DungeonContent(dungeonName, option, monster, obstacle)
                    console().sendLang("dungeon.content.import", dungeonName)

                    // A stored load replaces any existing entry of the same name, and its init
                    // event is scheduled 10 ticks later, while an unstored load fires the event
                    // immediately on the calling thread.
                    if (saveToServer) {
                        // 加入地牢列表
                        content[dungeonName] = dungeonContent

                        // 延迟调用地牢初始化事件
                        Bukkit.getScheduler().runTaskLater(DungeonPlus.instance.plugin, Runnable {
                            DungeonContentEvent(dungeonContent, DungeonContentInitEvent(dungeonContent), false).call()
                        }, 10L)
                    } else {
                        DungeonContentEvent(dungeonContent, DungeonContentInitEvent(dungeonContent), false).call()
                    }

                    dungeonContent
                } else {
                    console().sendLang("dungeon.content.lack", dungeonName)
                    null
                }
            }
        }
    }

    // 创建地牢
    fun createContent(dungeonName: String) {
        val path = "${PluginManager.DUNGEON_PATH}/$dungeonName"
        val dungeon = File(path)
        // An existing folder is left untouched and is only loaded if the map has no entry for it
        // yet.
        if (!dungeon.exists()) {
            // 创建目录
            dungeon.mkdirs()

            // 复制默认配置创建地牢
            val option = File(path, "option.yml")
            DungeonPlus.instance.plugin.getResource("dungeon/default/option.yml")!!.copyTo(FileOutputStream(option))
            DungeonPlus.instance.plugin.getResource("dungeon/default/monster.yml")!!
                .copyTo(FileOutputStream(File(path, "monster.yml")))
            DungeonPlus.instance.plugin.getResource("dungeon/default/obstacle.yml")!!
                .copyTo(FileOutputStream(File(path, "obstacle.yml")))
            val config = Configuration.loadFromFile(option, Type.YAML)
            // Replaces dungeon-init-script with one line naming the map after the dungeon, so
            // "test" gives "$setmap{name=test} @init".
            config["dungeon-init-script"] = arrayListOf("\$setmap{name=${dungeonName}} @init")
            config.saveToFile()

            // 创建地牢关联目录
            File(path, "task").mkdirs()
            File(path, "interact").mkdirs()
        }
        if (!content.containsKey(dungeonName)) {
            loadContent(dungeon, true)
        }
    }

    fun updateContent(dungeonName: String, dungeonContent: DungeonContent) {
        content[dungeonName] = dungeonContent
    }

    fun reloadContent(sender: CommandSender, dungeonName: String): Boolean {
        val file = File(PluginManager.DUNGEON_PATH + "/" + dungeonName)
        // Reports success whenever the folder exists, even if loading returns null for missing
        // configs, in which case the old map entry stays.
        return if (file.exists()) {
            loadContent(File(PluginManager.DUNGEON_PATH + "/" + dungeonName), true)
            sender.sendLang("command-dungeon-reload", dungeonName)
            true
        } else {
            console()
            sender.sendLang("command-dungeon-error", dungeonName)
            false
        }
    }

    fun getContent(dungeonName: String, sender: CommandSender?): DungeonContent? {
        return getContent(dungeonName, false, sender)
    }

    // 获取地牢内容
    fun getContent(dungeonName: String, newInstance: Boolean, sender: CommandSender? = null): DungeonContent? {
        // A fresh load that fails falls through to the stored entry.
        if (newInstance) {
            val loaded = loadContent(File(PluginManager.DUNGEON_PATH + "/" + dungeonName), false)
            if (loaded != null) {
                return loaded
            }
        }

        val content = content[dungeonName]
        if (content == null) {
            // 未找到其地牢数据
            if (sender != null) {
                sender.sendMessage("§f[§6!§f] '$dungeonName' 地牢不存在")
            } else {
                Bukkit.getConsoleSender().sendMessage("§f[§6!§f] '$dungeonName' 地牢不存在")
            }
            return null
        }
        // Callers receive clone() of the stored entry rather than the map's own object.
        return content.clone()
    }

}
