/*
 * Wraps a source Bukkit event in a cancellable event whose cancel flag starts false and is set by
 * listeners. eventType and event test or cast sourceEvent by reified type, and call returns this
 * so the caller can read isCancelled.
 */
package org.pelreren.ersha.dungeon.common.api.event.impl

import org.bukkit.Bukkit
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList
import org.pelreren.ersha.dungeon.DungeonPlus

/**
 * Cancellable event wrapping another Bukkit event.
 *
 * @param T type of the wrapped source event
 */
abstract class EventImpl<T : Event>(val sourceEvent: T, isAsync: Boolean) : Event(isAsync), Cancellable {

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

    private var cancel: Boolean = false

    override fun isCancelled(): Boolean {
        return cancel
    }

    override fun setCancelled(cancel: Boolean) {
        this.cancel = cancel
    }

    override fun getHandlers(): HandlerList {
        return handlerList
    }

    inline fun <reified Event : T> eventType(): Boolean {
        return sourceEvent is Event
    }

    /**
     * Nothing here checks the type before the cast, so a mismatch throws ClassCastException; test
     * with eventType first.
     */
    inline fun <reified Event : T> event(): Event {
        return sourceEvent as Event
    }

    fun call(): EventImpl<T> {
        Bukkit.getPluginManager().callEvent(this)
        return this
    }

    /**
     * Both branches only schedule the dispatch and return at once, so isCancelled may not yet
     * reflect listeners; the Future from callSyncMethod is dropped.
     */
    fun call(async: Boolean): EventImpl<T> {
        if (async) {
            Bukkit.getScheduler().runTaskAsynchronously(DungeonPlus.instance.plugin, Runnable {
                Bukkit.getPluginManager().callEvent(this)
            })
        } else {
            Bukkit.getScheduler().callSyncMethod(DungeonPlus.instance.plugin) {
                Bukkit.getPluginManager().callEvent(this)
            }
        }
        return this
    }
}
