// Stand-in for TabooLib's Kether registry: the plug-in's own @KetherParser actions, found by the class scan.
package org.pelreren.ersha.taboolib.module.kether

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level
import org.pelreren.ersha.taboolib.platform.BukkitPlugin
import org.pelreren.ersha.taboolib.platform.PluginRuntime

internal object KetherRegistry {

    class Registered(val parser: ScriptActionParser<*>, val shared: Boolean)

    /** The plug-in's actions by name (this copy of the library serves one plug-in). */
    private val parsers = ConcurrentHashMap<String, Registered>()

    @Volatile
    private var pluginName = ""

    fun register(plugin: BukkitPlugin, classes: List<Class<*>>) {
        parsers.clear()
        pluginName = plugin.name
        for (cls in classes) {
            val methods = try {
                cls.declaredMethods
            } catch (e: Throwable) {
                continue
            }
            for (method in methods) {
                val annotation = method.getAnnotation(KetherParser::class.java) ?: continue
                val owner = PluginRuntime.ownerOf(method)
                if (method.parameterCount != 0 || (owner == null && !Modifier.isStatic(method.modifiers))) {
                    plugin.logger.warning("@KetherParser ${cls.name}.${method.name} must take nothing and be in an object")
                    continue
                }
                try {
                    method.isAccessible = true
                    val parser = method.invoke(owner) as ScriptActionParser<*>
                    annotation.value.forEach { parsers[it] = Registered(parser, annotation.shared) }
                } catch (e: InvocationTargetException) {
                    plugin.logger.log(Level.SEVERE, "@KetherParser ${cls.name}.${method.name} failed", e.targetException)
                }
            }
        }
    }

    /** The action [name] as a script run with [namespace] may use it, or null. */
    fun parser(name: String, namespace: List<String>): ScriptActionParser<*>? {
        val registered = parsers[name] ?: return null
        return if (registered.shared || pluginName in namespace) registered.parser else null
    }
}
