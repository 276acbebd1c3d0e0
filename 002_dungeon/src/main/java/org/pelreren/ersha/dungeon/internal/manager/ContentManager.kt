/*
 * Loads dungeon definitions from the subfolders of PluginManager.DUNGEON_PATH into a concurrent
 * map keyed by folder name. Each folder needs option.yml, monster.yml and obstacle.yml. init must
 * run first because it creates the map. createContent, reloadContent and getContent with
 * newInstance all go through loadContent. Registered loads fire the init event 10 ticks later
 * through the Bukkit scheduler, while unregistered loads fire it at once. Lookups return
 * found.clone() rather than the stored entry.
 */
package org.pelreren.ersha.dungeon.internal.manager

import java.io.File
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
     * lateinit, so any access before init throws UninitializedPropertyAccessException.
     */
    lateinit var content: ConcurrentHashMap<String, DungeonContent>
    
    fun init() {
        // This replaces the map, so calling init again drops every registered entry and reloads
        // from disk.
        content = ConcurrentHashMap()
        // listFiles returns null when the path is missing or is not a directory, and the map then
        // stays empty.
        val paths = File(PluginManager.DUNGEON_PATH).listFiles() ?: return
        for (path in paths) { this.loadContent(path, saveToServer = true) }
    }
    
    private fun loadContent(dungeon: File, saveToServer: Boolean): DungeonContent? {
        // Plain files at the top level are skipped; only subfolders count as dungeons.
        if (!dungeon.isDirectory) return null
        
        val dungeonName = dungeon.name
        // A folder with this exact name is rejected with a console message and null.
        if (dungeonName == "dungeon") {
            println("[DungeonPlus] 地牢名请不要使用 [$dungeonName]")
            return null
        }
        
        var option: Configuration? = null
        var monster: SecuredFile? = null
        var obstacle: Configuration? = null
        
        // Only these three exact file names are read; other entries, such as the task and interact
        // folders, are ignored here.
        for (config in dungeon.listFiles()!!) {
            when (config.name) {
                "option.yml" -> option = Configuration.loadFromFile(config, Type.YAML)
                "monster.yml" -> monster = SecuredFile.loadConfiguration(config)
                "obstacle.yml" -> obstacle = Configuration.loadFromFile(config, Type.YAML)
            }
        }
        
        // If any one of the three files is absent, nothing is registered and null is returned.
        if (option == null || monster == null || obstacle == null) {
            console().sendLang("dungeon.content.lack", dungeonName)
            return null
        }
        
        val dungeonContent = DungeonContent(dungeonName, option, monster, obstacle)
        console().sendLang("dungeon.content.import", dungeonName)
        
        if (saveToServer) {
            // The map entry is written before the event is scheduled, so lookups during the delay
            // already find it.
            this.content[dungeonName] = dungeonContent
            // fire the init event 10 ticks later
            org.bukkit.Bukkit.getScheduler().runTaskLater(DungeonPlus.plugin, Runnable {
                DungeonContentEvent(
                    dungeonContent,
                    DungeonContentInitEvent(dungeonContent),
                    false
                ).call()
            }, 10L)
        } else {
            // Unregistered loads fire the event synchronously, so listeners run before the caller
            // receives the content.
            DungeonContentEvent(
                dungeonContent,
                DungeonContentInitEvent(dungeonContent),
                false
            ).call()
        }
        
        return dungeonContent
    }
    
    fun createContent(dungeonName: String) {
        val path = "${PluginManager.DUNGEON_PATH}/${dungeonName}"
        val dungeon = File(path)
        if (!dungeon.exists()) {
            // Defaults are copied only for a new folder; an existing folder is left as it is, even
            // if files are missing.
            dungeon.mkdirs()
            
            val option = File(path, "option.yml")
            // If the resource is absent, the file is not written and the later load reports it as
            // lacking.
            DungeonPlus.plugin.getResource("dungeon/default/option.yml")?.copyTo(option.outputStream())
            
            DungeonPlus.plugin.getResource("dungeon/default/monster.yml")?.copyTo(File(path, "monster.yml").outputStream())
            
            DungeonPlus.plugin.getResource("dungeon/default/obstacle.yml")?.copyTo(File(path, "obstacle.yml").outputStream())
            
            val config = Configuration.loadFromFile(option, Type.YAML)
            // Sets the init script to a single entry; for "crypt" the entry is
            // "$setmap{name=crypt} @init".
            config.set("dungeon-init-script", arrayListOf("\$setmap{name=$dungeonName} @init"))
            config.saveToFile()
            
            File(path, "task").mkdirs()
            File(path, "interact").mkdirs()
            
        }
        // An existing entry is kept as it is, so changes on disk need reloadContent.
        if (!content.containsKey(dungeonName)) { loadContent(dungeon, saveToServer = true) }
    }
    
    /**
     * Changes only the map; it writes nothing to disk and fires no event.
     */
    fun updateContent(dungeonName: String, dungeonContent: DungeonContent) { content[dungeonName] = dungeonContent }
    
    fun reloadContent(sender: CommandSender, dungeonName: String): Boolean {
        // Returns true whenever the folder exists, even if loadContent returns null.
        return if (File("${PluginManager.DUNGEON_PATH}/${dungeonName}").exists()) {
            loadContent(File("${PluginManager.DUNGEON_PATH}/${dungeonName}"), saveToServer = true)
            sender.sendLang("command-dungeon-reload", dungeonName)
            true
        } else {
            console()
            sender.sendLang("command-dungeon-error", dungeonName)
            false
        }
    }
    
    fun getContent(dungeonName: String, sender: CommandSender?): DungeonContent? {
        // Never reads from disk; it only consults the registered map.
        return getContent(dungeonName, newInstance = false, sender = sender)
    }
    
    fun getContent(dungeonName: String, newInstance: Boolean, sender: CommandSender? = null): DungeonContent? {
        // A fresh load is not registered; if it fails, the lookup falls back to the registered
        // entry.
        if (newInstance) {
            val loaded = loadContent(
                File("${PluginManager.DUNGEON_PATH}/${dungeonName}"),
                saveToServer = false
            )
            if (loaded != null) return loaded
        }
        
        val found = content[dungeonName]
        if (found == null) {
            if (sender != null) {
                sender.sendMessage("§f[§6!§f] '$dungeonName' 地牢不存在")
            } else {
                Bukkit.getConsoleSender().sendMessage("§f[§6!§f] '$dungeonName' 地牢不存在")
            }
            return null
        }
        return found.clone()
    }
    
}
