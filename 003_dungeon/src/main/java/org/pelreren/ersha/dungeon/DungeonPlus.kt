/*
 * Serves as the plugin's entry object: it holds the two configurations, a shared Gson instance and
 * one instance of each manager in lateinit fields that other code reads through this object.
 * onLoad records the object and the BukkitPlugin instance, then onEnable creates the data folders
 * and builds every manager before running their init steps, listeners, plugin channels and
 * holograms in a fixed order. reloadPlugin rebuilds only part of that state, and onDisable again
 * removes the dungeon map worlds.
 */
package org.pelreren.ersha.dungeon

import com.google.gson.Gson
import java.io.File
import org.bukkit.Bukkit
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
import org.pelreren.ersha.dungeon.internal.manager.extension.hologram.HologramManager
import org.pelreren.ersha.dungeon.internal.manager.extension.kether.ScriptHandler
import org.pelreren.ersha.dungeon.taboolib.common.env.RuntimeDependency
import org.pelreren.ersha.dungeon.taboolib.common.platform.Platform
import org.pelreren.ersha.dungeon.taboolib.common.platform.Plugin
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.pluginVersion
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Config
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.metrics.Metrics
import org.pelreren.ersha.dungeon.taboolib.platform.BukkitPlugin

@RuntimeDependency("com.google.code.gson:gson:2.8.7")
object DungeonPlus : Plugin() {

    @Config
    lateinit var config: Configuration

    @Config("dungeon-view.yml")
    lateinit var dungeon: Configuration

    val gson = Gson()

    lateinit var plugin: BukkitPlugin

    lateinit var instance: DungeonPlus

    lateinit var pluginManager: PluginManager

    lateinit var teamManager: TeamManager

    lateinit var componentManager: ComponentManager

    lateinit var mapManager: MapManager

    lateinit var contentManager: ContentManager

    lateinit var dungeonManager: DungeonManager

    lateinit var editorManager: EditorManager

    lateinit var taskManager: TaskManager

    lateinit var actionScriptManager: ActionScriptManager

    /**
     * Evaluated on first access, which must come after onLoad assigns plugin; an earlier access
     * throws because plugin is lateinit.
     */
    private val path by lazy { plugin.dataFolder.path }

    /**
     * Runs before onEnable, so instance and plugin are already set when the managers and path are
     * first used.
     */
    override fun onLoad() {
        instance = this
        plugin = BukkitPlugin.getInstance()
    }

    override fun onEnable() {
        Metrics(11972, pluginVersion, Platform.BUKKIT)
        // Creates the data folders before any manager is constructed.
        loadDefaultDir()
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
        // The same call that onDisable makes, done here before mapManager.init.
        mapManager.removeDungeonMapWorld()
        contentManager.init()
        mapManager.init()
        componentManager.init()
        instance.bungeeCord()
        taskManager.task()
        HologramManager.init(false)
        DungeonChooseBook.reload()
        // Hands autoRegister to the scheduler to run on the main server thread on a later tick,
        // after the rest of onEnable has finished; the Callable must return a value, hence Unit.
        Bukkit.getScheduler().callSyncMethod(plugin) {
            componentManager.autoRegister()
            Unit
        }
    }

    override fun onDisable() {
        mapManager.removeDungeonMapWorld()
    }

    private fun loadDefaultDir() {
        File(path, "map").mkdirs()
        // The example is copied only while the actionscript folder is missing. Once the folder
        // exists, a deleted example is not restored.
        if (!File(path, "actionscript").exists()) instance.plugin.saveResource("actionscript/example.yml", false)
    }

    private fun bungeeCord() {
        // Both channels are registered only when BUNGEE_CORD is true: incoming on
        // PluginManager.CHANNEL and outgoing on the literal "DungeonPlus".
        if (PluginManager.BUNGEE_CORD) {
            instance.plugin.server.messenger.registerIncomingPluginChannel(
                instance.plugin,
                PluginManager.CHANNEL,
                DungeonBungeeChannelListener()
            )
            instance.plugin.server.messenger.registerOutgoingPluginChannel(instance.plugin, "DungeonPlus")
        }
    }

    /**
     * Replaces the plugin, map, content and action-script managers, but keeps the team, component,
     * dungeon, editor and task managers, whose state survives a reload. Both configurations are
     * reloaded before the new managers are constructed.
     */
    fun reloadPlugin() {
        config.reload()
        dungeon.reload()
        // Scripts are cancelled before loadAll, so running ones stop before the workspace reloads.
        ScriptHandler.workspace.cancelAll()
        ScriptHandler.workspace.loadAll()
        DungeonChooseBook.reload()
        HologramManager.init(true)
        pluginManager = PluginManager()
        mapManager = MapManager()
        contentManager = ContentManager()
        actionScriptManager =  ActionScriptManager()
        contentManager.init()
        mapManager.init()
        // The old queue task is cancelled first, if one exists, so it does not keep running next
        // to the replacement queue started by queue().
        dungeonManager.dungeonQueue.task?.cancel()
        dungeonManager.dungeonQueue = DungeonManager.DungeonQueue().apply { queue() }
    }
}
