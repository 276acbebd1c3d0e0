// Stand-in for TabooLib's BukkitProxyEvent: a cancellable Bukkit event that plug-ins extend for their own events.
package org.pelreren.ersha.taboolib.platform.type

import org.bukkit.Bukkit
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * Subclasses share this class's HandlerList; handlers registered for a subclass check the event's class
 * themselves. An event made off the main thread is an asynchronous event.
 */
open class BukkitProxyEvent : Event(!Bukkit.isPrimaryThread()), Cancellable {

    private var cancelled = false

    override fun isCancelled(): Boolean = cancelled

    /**
     * Cancelling always takes effect here; TabooLib's BukkitProxyEvent throws when allowCancelled
     * is false.
     */
    override fun setCancelled(value: Boolean) {
        cancelled = value
    }

    override fun getHandlers(): HandlerList = handlerList

    /** Fires the event; true when no handler cancelled it. */
    fun call(): Boolean {
        Bukkit.getPluginManager().callEvent(this)
        return !isCancelled
    }

    companion object {

        private val handlerList = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList = handlerList
    }
}
