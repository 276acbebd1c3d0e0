// Stand-in for TabooLib's menu module: menus over server inventories, and the events of clicks in them.
package org.pelreren.ersha.taboolib.module.ui

import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.plugin.EventExecutor
import org.pelreren.ersha.taboolib.platform.BukkitPlugin

/** A menu titled [title]; [build] makes its inventory, and clicks in it reach [click]. */
abstract class Menu(val title: String) {

    abstract fun build(): Inventory

    internal abstract fun click(event: ClickEvent)
}

enum class ClickType {
    /** A click on a slot. */
    CLICK
}

/** A click in a menu by [clicker]; it is cancelled (nothing moves) unless a handler un-cancels it. */
class ClickEvent internal constructor(private val event: InventoryClickEvent, val clickType: ClickType, val clicker: Player) {

    var isCancelled: Boolean
        get() = event.isCancelled
        set(value) {
            event.isCancelled = value
        }

    /** The slot of the menu inventory clicked (a slot of the player's own inventory gives -1). */
    val rawSlot: Int
        get() = if (event.rawSlot < event.view.topInventory.size) event.rawSlot else -1

    /** The server's own click event. */
    fun clickEvent(): InventoryClickEvent = event
}

/** Holds the menu an inventory shows. */
class MenuHolder(val menu: Menu) : InventoryHolder {

    private var inventory: Inventory? = null

    internal fun bind(inventory: Inventory) {
        this.inventory = inventory
    }

    override fun getInventory(): Inventory = inventory ?: throw IllegalStateException("The menu ${menu.title} has no inventory yet")

    companion object {

        /** The holder of the menu [inventory] shows, or null when it shows none. */
        fun fromInventory(inventory: Inventory): MenuHolder? = inventory.holder as? MenuHolder
    }
}

/** Sends clicks in menu inventories to their menus. */
internal object MenuListener {

    @Volatile
    private var registeredFor: BukkitPlugin? = null

    /** Menus whose inventory the viewer's client shows under another holder (by the viewer's name). */
    internal val injected = ConcurrentHashMap<String, MenuHolder>()

    /** Makes the menu inventory for [menu] (listening to clicks from the first menu on). */
    fun createInventory(menu: Menu, size: Int): Inventory {
        register()
        val holder = MenuHolder(menu)
        val inventory = Bukkit.createInventory(holder, size, menu.title)
        holder.bind(inventory)
        return inventory
    }

    @Synchronized
    private fun register() {
        val plugin = BukkitPlugin.getInstance()
        if (registeredFor === plugin) return
        registeredFor = plugin
        val listener = object : Listener {}
        Bukkit.getPluginManager().registerEvent(InventoryClickEvent::class.java, listener, EventPriority.NORMAL, EventExecutor { _, event ->
            if (event !is InventoryClickEvent) return@EventExecutor
            val player = event.whoClicked as? Player ?: return@EventExecutor
            val holder = MenuHolder.fromInventory(event.view.topInventory) ?: injected[player.name] ?: return@EventExecutor
            event.isCancelled = true
            holder.menu.click(ClickEvent(event, ClickType.CLICK, player))
        }, plugin, false)
        Bukkit.getPluginManager().registerEvent(InventoryCloseEvent::class.java, listener, EventPriority.MONITOR, EventExecutor { _, event ->
            if (event is InventoryCloseEvent) injected.remove(event.player.name)
        }, plugin, false)
    }
}
