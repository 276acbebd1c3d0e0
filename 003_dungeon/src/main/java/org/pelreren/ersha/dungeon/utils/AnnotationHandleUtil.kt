/*
 * Finds every class that ClassUtils.getClasses reports for the given plugin class, then
 * instantiates and registers those marked AutoRegisterListener as Bukkit event listeners and those
 * marked AutoRegister as dungeon components. handle runs the listener pass before the component
 * pass over the same class list. Both passes require every hard-dependency plugin to be enabled,
 * or, when none is declared, at least one soft-dependency plugin.
 */
package org.pelreren.ersha.dungeon.utils

import org.bukkit.Bukkit
import org.bukkit.event.Listener
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.PluginManager
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegisterListener
import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

class AnnotationHandleUtil {

    /**
     * Only the Plugin constructor sets this, so with the Class constructor the component log
     * message shows an empty plugin name.
     */
    private var pluginJava: Plugin? = null
    /**
     * Lazy, so the plugin manager is first fetched when a dependency check or listener
     * registration needs it.
     */
    private val pluginManager: PluginManager by lazy {
        Bukkit.getPluginManager()
    }

    private val plugin: Class<*>

    constructor(plugin: Class<*>) {
        this.plugin = plugin
    }

    constructor(javaPlugin: Plugin) {
        this.plugin = javaPlugin::class.java
        this.pluginJava = javaPlugin
    }

    fun handle(): Unit = ClassUtils.getClasses(plugin).let { classes ->
        listener(classes)
        component(classes)
    }

    private fun component(classes: List<Class<*>>) {
        val list = classes.filter { clazz ->
            try {
                clazz.isAnnotationPresent(AutoRegister::class.java)
            } catch (e: NoClassDefFoundError) {
                false
            }
        }
        if (list.isEmpty()) return

        console().sendLang("component.register-plugin", pluginJava?.name ?: "")
        for (clazz in list) {
            var register = true
            val annotation = clazz.getAnnotation(AutoRegister::class.java)
            val depend: Array<String> = annotation.dependPlugin
            if (depend.isNotEmpty()) {
                // Example: dependPlugin ["A", "B"] with only A enabled gives false, so the class
                // is skipped and register-depend is logged.
                register = depend.all { pluginManager.isPluginEnabled(it) }
            }
            if (register) {
                val soft: Array<String> = annotation.softDependPlugin
                // Soft dependencies are only consulted when no hard dependency is declared
                if (depend.isEmpty() && soft.isNotEmpty()) {
                    register = soft.any { pluginManager.isPluginEnabled(it) }
                    // Example: softDependPlugin ["A", "B"] with neither enabled skips the class
                    // and logs register-soft with both names.
                    if (!register) console().sendLang("component.register-soft", clazz.simpleName, soft.toList())
                }
            } else {
                console().sendLang("component.register-depend", clazz.simpleName, depend.toList())
            }
            if (register) {
                // newInstance needs an accessible no-argument constructor; an instance that is not
                // a DungeonComponent is created but never registered.
                clazz.newInstance().let { any ->
                    if (any is DungeonComponent) {
                        any.register(annotation.registerMessage)
                        if (any is BasicActionScript) {
                        }
                    }
                }
            }
        }
    }

    private fun listener(classes: List<Class<*>>) {
        val list = classes.filter { clazz ->
            try {
                clazz.isAnnotationPresent(AutoRegisterListener::class.java)
            } catch (e: NoClassDefFoundError) {
                false
            }
        }

        for (clazz in list) {
            val annotation = clazz.getAnnotation(AutoRegisterListener::class.java)
            val depend: Array<String> = annotation.dependPlugin
            var register = true
            if (depend.isNotEmpty()) {
                register = depend.all { pluginManager.isPluginEnabled(it) }
            }
            if (register) {
                val soft: Array<String> = annotation.softDependPlugin
                if (depend.isEmpty() && soft.isNotEmpty()) {
                    register = soft.any { pluginManager.isPluginEnabled(it) }
                }
            }
            // Registered under DungeonPlus's plugin rather than pluginJava; skipped listeners are
            // not logged, and a class that does not implement Listener throws ClassCastException
            // here.
            if (register) pluginManager.registerEvents(clazz.newInstance() as Listener, DungeonPlus.instance.plugin)
        }
    }

}
