/*
 * Unloads worlds through Bukkit, saving them except on Paper or Purpur, then lets the
 * version-specific API finish the unload.
 */
package org.pelreren.ersha.dungeon.common.api.world

import org.bukkit.Bukkit
import org.bukkit.World

val unloadSaveState = when (Bukkit.getName().uppercase()) {
    "PAPER" ->
        false

    "PURPUR" ->
        false

    "CATSERVER" ->
        true

    "MOHIST" ->
        true

    else -> true
}

fun World.unloadWorld() {
    Bukkit.unloadWorld(this, unloadSaveState)
    WorldCreatorAPI.API.unloadWorld(this)
}
