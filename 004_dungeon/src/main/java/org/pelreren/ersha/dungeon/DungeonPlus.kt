/*
 * Wires the dungeon plugin together as a TabooLib plugin singleton. onLoad captures the object and
 * the Bukkit plugin handle. onEnable builds every manager and then starts their loaders and tasks.
 * onDisable saves the database store. The managers sit in lateinit fields, so nothing may read
 * them before onEnable assigns them. reloadPlugin re-reads the three config files and replaces
 * only some managers, keeping the database, team, component, dungeon, editor and task managers
 * alive.
 */
package org.pelreren.ersha.dungeon

import com.google.gson.Gson
import org.bukkit.Bukkit
import org.pelreren.ersha.dungeon.common.api.world.WorldCreatorAPI
import org.pelreren.ersha.dungeon.common.api.world.beta.RegionStorageCentral
import org.pelreren.ersha.dungeon.common.api.world.unloadSaveState
import org.pelreren.ersha.dungeon.internal.command.sub.user.dungeon.DungeonChooseBook
import org.pelreren.ersha.dungeon.internal.listener.extension.DungeonBungeeChannelListener
import org.pelreren.ersha.dungeon.internal.listener.util.BukkitSingleListener
import org.pelreren.ersha.dungeon.internal.manager.ActionScriptManager
import org.pelreren.ersha.dungeon.internal.manager.ComponentManager
import org.pelreren.ersha.dungeon.internal.manager.ContentManager
import org.pelreren.ersha.dungeon.internal.manager.DungeonManager
import org.pelreren.ersha.dungeon.internal.manager.EditorManager
import org.pelreren.ersha.dungeon.internal.manager.MapManager
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.internal.manager.TaskManager
import org.pelreren.ersha.dungeon.internal.manager.TeamManager
import org.pelreren.ersha.dungeon.internal.manager.database.Database
import org.pelreren.ersha.dungeon.internal.manager.extension.hologram.HologramManager
import org.pelreren.ersha.dungeon.internal.manager.extension.kether.KetherHandler
import org.pelreren.ersha.dungeon.taboolib.common.env.RuntimeDependency
import org.pelreren.ersha.dungeon.taboolib.common.platform.Platform
import org.pelreren.ersha.dungeon.taboolib.common.platform.Plugin
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.pluginVersion
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Config
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.metrics.Metrics
import org.pelreren.ersha.dungeon.taboolib.module.nms.MinecraftVersion
import org.pelreren.ersha.dungeon.taboolib.platform.BukkitPlugin
import org.pelreren.ersha.dungeon.utils.JexlHandler
import java.io.File

/**
 * Gson is pulled in as a runtime dependency, which the gson field below relies on.
 */
@RuntimeDependency("com.google.code.gson:gson:2.8.7")
object DungeonPlus : Plugin() {

    @Config
    lateinit var config: Configuration

    @Config("team.yml")
    lateinit var team: Configuration

    @Config("dungeon-view.yml")
    lateinit var dungeon: Configuration

    /**
     * Resolved on first use, which is in loadDefaultDir; DungeonPlusPathClosure2 supplies the
     * value.
     */
    private val path: String by lazy(DungeonPlusPathClosure2)

    val gson = Gson()

    /**
     * Set in onLoad and used for resource saving, channel registration and scheduling.
     */
    lateinit var plugin: BukkitPlugin

    /**
     * 获取插件实例
     */
    lateinit var instance: DungeonPlus

    lateinit var pluginManager: PluginManager

    /**
     * 插件队伍管理器
     */
    lateinit var teamManager: TeamManager

    /**
     * 插件组件管理器
     */
    lateinit var componentManager: ComponentManager

    /**
     * 插件地图管理器
     */
    lateinit var mapManager: MapManager

    /**
     * 插件内容管理器
     */
    lateinit var contentManager: ContentManager

    /**
     * 副本管理器
     */
    lateinit var dungeonManager: DungeonManager

    /**
     * 插件编辑器管理器
     */
    lateinit var editorManager: EditorManager

    /**
     * 插件任务管理器
     */
    lateinit var taskManager: TaskManager

    /**
     * 插件数据库管理器
     */
    lateinit var database: Database

    /**
     * 动作脚本管理器
     */
    lateinit var actionScriptManager: ActionScriptManager

    /**
     * Runs before onEnable, so instance and plugin are already set when onEnable calls
     * instance.bungeeCord and uses plugin.
     */
    override fun onLoad() {
        instance = this
        plugin = BukkitPlugin.getInstance()
    }

    override fun onEnable() {
        // Evaluates a fixed comparison of two equal string literals and prints the result to
        // standard output.
        println("JexlHandler: ${JexlHandler.evaluate("'enable'=='enable'")}")
        Metrics(11972, pluginVersion, Platform.BUKKIT)
        // Creates the folders before any manager is constructed.
        loadDefaultDir()
        // Every manager is assigned in this block before the setup calls below run on them.
        database = Database()
        pluginManager = PluginManager()
        teamManager = TeamManager()
        componentManager = ComponentManager()
        mapManager = MapManager()
        contentManager = ContentManager()
        dungeonManager = DungeonManager()
        editorManager = EditorManager()
        taskManager = TaskManager()
        actionScriptManager = ActionScriptManager()
        dungeonManager.dungeonTask()
        BukkitSingleListener().start()
        RegionStorageCentral.load()
        // Removes existing dungeon map worlds before mapManager.init runs a few lines later.
        mapManager.removeDungeonMapWorld()
        contentManager.init()
        mapManager.init()
        componentManager.init()
        instance.bungeeCord()
        taskManager.task()
        taskManager.errorFolderCleanTask()
        teamManager.interfaceApi.onReload(team)
        HologramManager.init(false)
        DungeonChooseBook.reload()
        // 高版本且不保留实例时缓存地牢地图
        if (MinecraftVersion.major >= 4 && !mapManager.instanceKeep) {
            // Reading the property forces WorldCreatorAPI's initialization before the maps are
            // cached.
            WorldCreatorAPI.API
            mapManager.cacheDungeonMaps()
        }
        // 预创建文件夹功能
        if (mapManager.preFolder) {
            // When unloadSaveState is true, only a warning is printed, and neither the folder
            // pre-creation nor the world autosave setup starts.
            if (unloadSaveState) {
                console().sendMessage("§6DungeonPlus§f: CatServer/Mohist 核心无法使用预缓存功能")
            } else {
                mapManager.startPreCreateFolder()
                mapManager.initServerWorldsAutoSave()
                console().sendMessage("§6DungeonPlus§f: 地牢世界预缓存功能已启用")
            }
        }
        // 组件注册
        Bukkit.getScheduler().callSyncMethod(plugin) { componentManager.autoRegister() }
    }

    /**
     * Saving the data store is the only shutdown step.
     */
    override fun onDisable() {
        database.dataStore.saveAll()
    }

    /**
     * Only the example action script is copied, and only when the whole actionscript folder is
     * missing. The false flag keeps an existing file from being overwritten.
     */
    private fun loadDefaultDir() {
        File(path, "map").mkdirs()
        if (!File(path, "actionscript").exists()) instance.plugin.saveResource("actionscript/example.yml", false)
    }

    private fun bungeeCord() {
        // Channels are registered only in BungeeCord mode. Incoming messages use
        // PluginManager.CHANNEL, and outgoing ones use a fixed channel name.
        if (PluginManager.BUNGEE_CORD) {
            instance.plugin.server.messenger.registerIncomingPluginChannel(instance.plugin, PluginManager.CHANNEL, DungeonBungeeChannelListener())
            instance.plugin.server.messenger.registerOutgoingPluginChannel(instance.plugin, "dungeonplus:bungeecore")
        }
    }

    /**
     * The configs are reloaded before any manager is rebuilt.
     */
    fun reloadPlugin() {
        config.reload()
        team.reload()
        dungeon.reload()
        KetherHandler.onReload()
        HologramManager.init(true)
        DungeonChooseBook.reload()
        // Only these four managers are rebuilt; the rest keep their current state across the
        // reload.
        pluginManager = PluginManager()
        mapManager = MapManager()
        contentManager = ContentManager()
        actionScriptManager = ActionScriptManager()
        contentManager.init()
        mapManager.init()
        teamManager.interfaceApi.onReload(team)
        // The old queue's task is cancelled before it is replaced, so the two queues never run at
        // once. The safe call covers a queue with no task.
        dungeonManager.dungeonQueue.task?.cancel()
        // The new queue starts at once through queue().
        dungeonManager.dungeonQueue = DungeonManager.DungeonQueue().apply {
            queue()
        }
    }

}
