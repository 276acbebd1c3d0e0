/*
 * Name, UUID and player lookups, dungeon lookup and JSON-byte map encoding; JvmName sets the Java
 * class name.
 */
@file:JvmName("StringUtilKt")

package org.pelreren.ersha.dungeon.utils

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import java.util.HashMap
import java.util.UUID

fun String.getUniqueId(): UUID? {
    val online = Bukkit.getPlayerExact(this)
    // Online exact-name match first, else Bukkit's offline lookup by name.
    return if (online?.isOnline == true) online.uniqueId else Bukkit.getOfflinePlayer(this).uniqueId
}

fun UUID.getDungeon(): Dungeon? = DungeonPlus.dungeonManager.getDungeon(this)

fun UUID.getName(): String? {
    val player = Bukkit.getPlayer(this)
    // Offline name can be null.
    return if (player?.isOnline == true) player.name else Bukkit.getOfflinePlayer(this).name
}

fun UUID.getPlayer(): Player? = Bukkit.getPlayer(this)

/**
 * JSON from Gson, encoded as UTF-8.
 */
fun HashMap<*, *>.toByteArray(): ByteArray = DungeonPlus.gson.toJson(this).toByteArray()
