// Stand-in for TabooLib's Bukkit bootstrap: scans the plug-in's own classes and drives the lifecycle.
package org.pelreren.ersha.taboolib.platform

import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.lang.reflect.Modifier
import java.util.jar.JarFile
import java.util.logging.Level
import org.bukkit.Bukkit
import org.pelreren.ersha.taboolib.common.LifeCycle
import org.pelreren.ersha.taboolib.common.platform.Awake
import org.pelreren.ersha.taboolib.common.platform.Plugin
import org.pelreren.ersha.taboolib.common.platform.SkipTo
import org.pelreren.ersha.taboolib.module.configuration.Config
import org.pelreren.ersha.taboolib.module.configuration.Configuration
import org.pelreren.ersha.taboolib.module.kether.KetherRegistry

internal class PluginRuntime(private val plugin: BukkitPlugin) {

    /** This copy of the library's own package (it is relocated into each plug-in), skipped by the scan. */
    private val libraryPackage = BukkitPlugin::class.java.name.substringBeforeLast(".platform.") + "."

    private var classes: List<Class<*>> = emptyList()

    private var pluginObject: Plugin? = null

    private val autoReload = ArrayList<Configuration>()

    fun load() {
        classes = scanClasses()
        pluginObject = classes.firstNotNullOfOrNull { cls ->
            if (cls != Plugin::class.java && Plugin::class.java.isAssignableFrom(cls)) objectInstance(cls) as? Plugin else null
        }
        if (pluginObject == null) {
            plugin.logger.warning("No object extending ${Plugin::class.java.name} found in ${plugin.pluginFile()}")
        }
        awake(LifeCycle.INIT)
        injectConfigs()
        KetherRegistry.register(plugin, classes)
        pluginObject?.onLoad()
        awake(LifeCycle.LOAD)
    }

    fun enable() {
        // Handlers are live before the Plugin object's onEnable, so events it fires are seen.
        EventRegistry.register(plugin, classes)
        pluginObject?.onEnable()
        CommandRegistry.register(plugin, classes)
        PlaceholderRegistry.register(plugin, classes)
        awake(LifeCycle.ENABLE)
        startAutoReload()
        Bukkit.getScheduler().runTask(plugin, Runnable {
            pluginObject?.onActive()
            awake(LifeCycle.ACTIVE)
        })
    }

    fun disable() {
        awake(LifeCycle.DISABLE)
        pluginObject?.onDisable()
    }

    /** Every class in the plug-in's file (a jar or a classes directory), except this library's own. */
    private fun scanClasses(): List<Class<*>> {
        val file = plugin.pluginFile()
        val names = ArrayList<String>()
        if (file.isDirectory) {
            file.walkTopDown().filter { it.isFile && it.name.endsWith(".class") }.forEach {
                names += it.relativeTo(file).invariantSeparatorsPath.removeSuffix(".class").replace('/', '.')
            }
        } else if (file.isFile) {
            JarFile(file).use { jar ->
                jar.entries().asSequence().filter { !it.isDirectory && it.name.endsWith(".class") }.forEach {
                    names += it.name.removeSuffix(".class").replace('/', '.')
                }
            }
        }
        val loader = plugin.javaClass.classLoader
        return names.filter { !it.startsWith(libraryPackage) && !it.endsWith("module-info") && !it.startsWith("META-INF") }
            .sorted()
            .mapNotNull {
                try {
                    Class.forName(it, false, loader)
                } catch (e: Throwable) {
                    null
                }
            }
    }

    private fun injectConfigs() {
        for (cls in classes) {
            val fields = try {
                cls.declaredFields
            } catch (e: Throwable) {
                continue
            }
            for (field in fields) {
                val config = field.getAnnotation(Config::class.java) ?: continue
                val configuration = Configuration.loadFromPlugin(plugin, config.value)
                if (config.autoReload) autoReload += configuration
                field.isAccessible = true
                field.set(ownerOf(field), configuration)
            }
        }
    }

    private fun startAutoReload() {
        if (autoReload.isEmpty()) return
        // Changes are found by calling reloadIfChanged on each auto-reload configuration every 20
        // ticks, off the main thread, unlike TabooLib, which watches the files with its file
        // watcher and reloads one when it changes.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, Runnable {
            autoReload.forEach {
                try {
                    it.reloadIfChanged()
                } catch (e: Throwable) {
                    plugin.logger.log(Level.WARNING, "Could not reload ${it.file}", e)
                }
            }
        }, 20L, 20L)
    }

    private fun awake(lifeCycle: LifeCycle) {
        for (cls in classes) {
            val skipTo = cls.getAnnotation(SkipTo::class.java)
            if (skipTo != null && lifeCycle < skipTo.value) continue
            val methods = try {
                cls.declaredMethods
            } catch (e: Throwable) {
                continue
            }
            for (method in methods) {
                val awake = method.getAnnotation(Awake::class.java) ?: continue
                if (awake.value != lifeCycle || method.parameterCount != 0) continue
                val owner = ownerOf(method)
                if (owner == null && !Modifier.isStatic(method.modifiers)) continue
                method.isAccessible = true
                try {
                    method.invoke(owner)
                } catch (e: InvocationTargetException) {
                    plugin.logger.log(Level.SEVERE, "@Awake($lifeCycle) ${cls.name}.${method.name} failed", e.targetException)
                }
            }
        }
    }

    companion object {

        /**
         * The instance of a Kotlin `object` (its INSTANCE field) or companion object (the static field of
         * its outer class that holds it), or null for other classes.
         */
        fun objectInstance(cls: Class<*>): Any? {
            return try {
                val field = cls.declaredFields.firstOrNull { it.name == "INSTANCE" && Modifier.isStatic(it.modifiers) && it.type == cls }
                    ?: cls.enclosingClass?.declaredFields?.firstOrNull { it.name == cls.simpleName && Modifier.isStatic(it.modifiers) && it.type == cls }
                    ?: return null
                field.isAccessible = true
                field.get(null)
            } catch (e: Throwable) {
                null
            }
        }

        /** What a member is read or called on: null when static, else the object instance of its class. */
        fun ownerOf(member: Member): Any? {
            return if (Modifier.isStatic(member.modifiers)) null else objectInstance(member.declaringClass)
        }
    }
}
