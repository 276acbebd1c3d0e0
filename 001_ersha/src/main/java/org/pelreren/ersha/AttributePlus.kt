/*
 * Singleton plugin object that holds the configuration files, shared helpers and the manager
 * instances, and wires them together at startup. onLoad only stores the plugin references.
 * onEnable builds the managers in order: database, configuration manager from the attribute and
 * stats files, attribute manager, reader, tasks and scripts. It then starts the periodic tasks and
 * hooks, and on a later scheduler tick registers components from dependent plugins. reload
 * re-reads two files and refreshes the managers that depend on them. The lateinit managers are
 * unset until onEnable assigns them.
 */
package org.pelreren.ersha

import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Random
import javax.script.ScriptEngine
import org.bukkit.Bukkit
import org.pelreren.ersha.hook.HookPlaceholderAPI
import org.pelreren.ersha.listener.manager.PluginHookManager
import org.pelreren.ersha.manager.AttributeManager
import org.pelreren.ersha.manager.TaskManager
import org.pelreren.ersha.manager.data.ConfigurationManager
import org.pelreren.ersha.manager.database.Database
import org.pelreren.ersha.manager.read.ReadManager
import org.pelreren.ersha.script.AttrScriptManager
import org.pelreren.ersha.taboolib.common.env.RuntimeDependencies
import org.pelreren.ersha.taboolib.common.env.RuntimeDependency
import org.pelreren.ersha.taboolib.common.platform.Platform
import org.pelreren.ersha.taboolib.common.platform.Plugin
import org.pelreren.ersha.taboolib.common.platform.function.console
import org.pelreren.ersha.taboolib.common.platform.function.pluginVersion
import org.pelreren.ersha.taboolib.common5.scriptEngineFactory
import org.pelreren.ersha.taboolib.module.configuration.Config
import org.pelreren.ersha.taboolib.module.configuration.Configuration
import org.pelreren.ersha.taboolib.module.lang.sendLang
import org.pelreren.ersha.taboolib.module.metrics.Metrics
import org.pelreren.ersha.taboolib.platform.BukkitPlugin

/**
 * Gson is fetched at runtime, which the gson field below relies on.
 */
@RuntimeDependencies(RuntimeDependency("com.google.code.gson:gson:2.8.7"))
object AttributePlus : Plugin() {

    @Config
    lateinit var config: Configuration

    @Config("attribute.yml", autoReload = true)
    lateinit var attribute: Configuration

    @Config("format.yml")
    lateinit var format: Configuration

    @Config("stats.yml")
    lateinit var stats: Configuration

    @Config("script.yml")
    lateinit var script: Configuration

    val date = SimpleDateFormat("yyyy-MM-dd/HH:mm:ss")

    var random: Random = Random()

    var gson: Gson = Gson()

    var tips = false

    /**
     * Custom formulas of the attribute handle builder; off unless set.
     */
    var attributeCustomFormula = false

    private var startAttributeCentral = false

    /**
     * The script engine is created only on first access, not at load.
     */
    val engine: ScriptEngine by lazy { scriptEngineFactory.scriptEngine }

    lateinit var instance: AttributePlus

    lateinit var plugin: BukkitPlugin

    lateinit var attributeManager: AttributeManager

    lateinit var attrScriptManager: AttrScriptManager

    lateinit var readManager: ReadManager

    lateinit var configurationManager: ConfigurationManager

    lateinit var taskManager: TaskManager

    lateinit var database: Database

    override fun onLoad() {
        instance = this
        plugin = BukkitPlugin.getInstance()
    }

    override fun onEnable() {
        Metrics(5571, pluginVersion, Platform.BUKKIT)
        database = Database()
        // Built from the attribute and stats files, so reload must rebuild it after re-reading
        // them.
        configurationManager = ConfigurationManager(attribute, stats)
        attributeManager = AttributeManager()
        // From here on each entity's data keeps its sources in its AttributeCentral too.
        startAttributeCentral = true
        readManager = ReadManager()
        // The first load goes through the same onReload call that reload uses later.
        readManager.onReload()
        taskManager = TaskManager()
        // Registers this plugin's own components; dependent plugins are handled later in
        // autoRegisterComponent.
        attributeManager.autoRegisterComponent(plugin)
        attrScriptManager = AttrScriptManager()
        attrScriptManager.registerScriptAttribute()
        taskManager.runEntityTask()
        taskManager.handleRuntimeAttribute()
        taskManager.handleHealthRestore()
        attributeManager.enableAttributeEntityStateTask()
        attributeManager.enablePersistentUpdateTask()
        attributeManager.enableAttributeChangedTask()
        PluginHookManager().check()
        HookPlaceholderAPI().register()
        // Deferred to a scheduler tick so that dependent plugins enabled after this one exist when
        // they are scanned.
        Bukkit.getScheduler().runTask(plugin) {
            autoRegisterComponent()
            attribute.saveToFile()
        }
    }

    /**
     * The files are reloaded first because the new ConfigurationManager is built from them, and
     * the managers after it read from that manager.
     */
    fun reload() {
        stats.reload()
        attribute.reload()
        configurationManager = ConfigurationManager(attribute, stats)
        attributeManager.reload()
        readManager.onReload()
        attrScriptManager.registerScriptAttribute()
    }

    /**
     * Stays false until onEnable reaches the AttributeCentral step, so callers can tell whether
     * sources are being kept there yet.
     */
    fun isStartAttributeCentral() = startAttributeCentral

    fun autoRegisterComponent() {
        console().sendLang("register_external_attribute")
        // Matches plugins that name AttributePlus in depend or softDepend, excluding this plugin,
        // which was already registered in onEnable.
        Bukkit.getPluginManager().plugins.filter {
            (it.description.depend.contains("AttributePlus") || it.description.softDepend.contains("AttributePlus")) && it != plugin
        }.run {
            forEach {
                attributeManager.autoRegisterComponent(it)
            }
            // size is the number of matched plugins, for example 2 when two plugins declare the
            // dependency.
            console().sendLang("register_external_attribute_over", size)
        }
    }

}
