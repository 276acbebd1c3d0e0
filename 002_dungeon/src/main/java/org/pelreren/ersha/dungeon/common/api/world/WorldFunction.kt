/*
 * Unloads a world through Bukkit, saving it except on Purpur or Paper, then calls the selected
 * API's unloadWorld hook.
 */
package org.pelreren.ersha.dungeon.common.api.world

import java.util.Locale

import org.bukkit.Bukkit
import org.bukkit.World

val save = when (Bukkit.getName().uppercase(Locale.ROOT)) {
    "PURPUR", "PAPER" -> false

    else -> true
}

fun World.unloadWorld() {
    Bukkit.unloadWorld(this, save)
    WorldCreatorAPI.API.unloadWorld(this)
}
