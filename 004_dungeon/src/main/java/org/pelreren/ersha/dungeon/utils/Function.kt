/*
 * Shared helpers for debug logging behind a flag, firing Bukkit events, writing locations as
 * comma-separated coordinates, turning a value into a mutable list, and reading a dungeon's leader
 * name.
 */
package org.pelreren.ersha.dungeon.utils

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.event.Event
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.internal.manager.PluginManager
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console
import org.pelreren.ersha.dungeon.taboolib.common.util.asList
import org.pelreren.ersha.dungeon.taboolib.module.lang.sendMessage
import org.pelreren.ersha.dungeon.taboolib.module.lang.Level

fun debug(level: Level, text: String, vararg any: Any) {
    // Nothing is sent unless PluginManager.DEBUG is true.
    if (PluginManager.DEBUG) {
        console().sendMessage(level, "§f[§6Debug§f] $text", *any)
    }
}

fun Event.call() {
    Bukkit.getPluginManager().callEvent(this)
}

fun Location.contentLocation(): String {
    return "$x,$y,$z"
}

/**
 * Block coordinates are floored, so x = -3.2 gives -4, while contentLocation keeps -3.2.
 */
fun Location.contentBlock(): String {
    return "$blockX,$blockY,$blockZ"
}

@Suppress("UNCHECKED_CAST")
fun <T> Any?.asMutableList(): MutableList<T> {
    if (this != null) return this.asList() as MutableList<T> else return mutableListOf()
}

fun Dungeon.getLeaderName(): String {
    // Falls back to fixed text when the team has no leader player.
    return this.team.leaderPlayer?.name ?: "队长不存在"
}
