/*
 * Tells whether the server's plugin manager knows a plugin named ItemsAdder.
 */
package org.pelreren.ersha.dungeon.internal.manager

import org.bukkit.Bukkit

internal object PluginManagerIsItemsAdderClosure2 : () -> Boolean {
    override fun invoke(): Boolean = Bukkit.getPluginManager().getPlugin("ItemsAdder") != null
}
