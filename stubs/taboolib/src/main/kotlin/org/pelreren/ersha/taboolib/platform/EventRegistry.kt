// Stand-in for TabooLib's event injection: @SubscribeEvent functions registered through the Bukkit PluginManager.
package org.pelreren.ersha.taboolib.platform

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.util.logging.Level
import org.bukkit.Bukkit
import org.bukkit.event.Event
import org.bukkit.event.Listener
import org.bukkit.plugin.EventExecutor
import org.pelreren.ersha.taboolib.common.platform.event.SubscribeEvent

internal object EventRegistry {

    fun register(plugin: BukkitPlugin, classes: List<Class<*>>) {
        for (cls in classes) {
            val methods = try {
                cls.declaredMethods
            } catch (e: Throwable) {
                continue
            }
            for (method in methods) {
                val subscribe = method.getAnnotation(SubscribeEvent::class.java) ?: continue
                val eventType = method.parameterTypes.singleOrNull()
                if (eventType == null || !Event::class.java.isAssignableFrom(eventType)) {
                    plugin.logger.warning("@SubscribeEvent ${cls.name}.${method.name} must take one event parameter")
                    continue
                }
                val owner = PluginRuntime.ownerOf(method)
                if (owner == null && !Modifier.isStatic(method.modifiers)) {
                    plugin.logger.warning("@SubscribeEvent ${cls.name}.${method.name} is not in an object")
                    continue
                }
                method.isAccessible = true
                @Suppress("UNCHECKED_CAST")
                val type = eventType as Class<out Event>
                // Events of one family may share a HandlerList, so each handler checks the event's class itself.
                val executor = EventExecutor { _, event ->
                    if (type.isInstance(event)) {
                        try {
                            method.invoke(owner, event)
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                    }
                }
                try {
                    Bukkit.getPluginManager().registerEvent(
                        type,
                        object : Listener {},
                        org.bukkit.event.EventPriority.valueOf(subscribe.priority.name),
                        executor,
                        plugin,
                        subscribe.ignoreCancelled
                    )
                } catch (e: Throwable) {
                    plugin.logger.log(Level.WARNING, "Could not register @SubscribeEvent ${cls.name}.${method.name}", e)
                }
            }
        }
    }
}
