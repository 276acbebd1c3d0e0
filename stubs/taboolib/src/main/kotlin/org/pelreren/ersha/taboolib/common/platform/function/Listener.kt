// Stand-in for TabooLib's listener functions: a Bukkit event handler made from a function.
package org.pelreren.ersha.taboolib.common.platform.function

import org.bukkit.Bukkit
import org.bukkit.event.Event
import org.bukkit.event.Listener
import org.bukkit.plugin.EventExecutor
import org.pelreren.ersha.taboolib.common.platform.event.EventPriority
import org.pelreren.ersha.taboolib.platform.BukkitPlugin

/** Calls [func] with each event of class [event] (which must have its own HandlerList). */
fun <T> registerBukkitListener(event: Class<T>, priority: EventPriority = EventPriority.NORMAL, ignoreCancelled: Boolean = true, func: (T) -> Unit) {
    @Suppress("UNCHECKED_CAST")
    val type = event as Class<out Event>
    // Events of one family may share a HandlerList, so the handler checks the event's class itself.
    val executor = EventExecutor { _, called -> if (event.isInstance(called)) func(event.cast(called)) }
    Bukkit.getPluginManager().registerEvent(
        type,
        object : Listener {},
        org.bukkit.event.EventPriority.valueOf(priority.name),
        executor,
        BukkitPlugin.getInstance(),
        ignoreCancelled
    )
}
