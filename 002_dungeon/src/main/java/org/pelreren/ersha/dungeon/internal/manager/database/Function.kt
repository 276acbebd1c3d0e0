/*
 * Exposes the plugin-wide data store as a top-level value and converts locations to and from
 * comma-separated text.
 */
package org.pelreren.ersha.dungeon.internal.manager.database

import org.bukkit.Bukkit
import org.bukkit.Location
import org.pelreren.ersha.dungeon.DungeonPlus

val database: DataStore = DungeonPlus.database.dataStore

fun Location.saveToString(): String {
    return "${world.name},${x},${y},${z},${yaw},${pitch}"
}

/**
 * Reads fields in the order saveToString writes them: world name, x, y, z, yaw, pitch; fewer than
 * six fields throws.
 */
fun String.parseToLocation(): Location {
    val args = split(",")
    return Location(
        Bukkit.getWorld(args[0]),
        args[1].toDouble(),
        args[2].toDouble(),
        args[3].toDouble(),
        args[4].toFloat(),
        args[5].toFloat()
    )
}
