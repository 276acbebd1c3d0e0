/*
 * Keeps at most one saved location per player in a database table, keyed by the player's UUID
 * string, while subclasses supply the host, the table and the data source. updateLocation writes
 * or clears that row. getPlayerLocationOrNull reads it and then deletes it, so each stored
 * location is handed out once. getPlayerLocation falls back to the world spawn when no row exists.
 */
package org.pelreren.ersha.dungeon.internal.manager.database

import javax.sql.DataSource

import org.bukkit.Location
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.module.database.Host
import org.pelreren.ersha.dungeon.taboolib.module.database.Table

abstract class DataStore {

    abstract val host: Host<*>
    abstract val location: Table<*, *>
    abstract val source: DataSource

    fun updateLocation(player: Player, locationData: Location? = null) {
        val uniqueId = player.uniqueId.toString()
        if (locationData != null) {
            // The lookup comes first so that a player who already has a row gets it overwritten,
            // rather than getting a second row for the same key.
            if (location.find(source) { where { "uniqueId" eq uniqueId } }) {
                location.update(source) {
                    where { "uniqueId" eq uniqueId }
                    set("location", locationData.saveToString())
                }
            } else {
                location.insert(source, "uniqueId", "location") { value(uniqueId, locationData.saveToString()) }
            }
        } else {
            location.delete(source) {
                where { "uniqueId" eq uniqueId }
            }
        }
    }

    fun getPlayerLocationOrNull(player: Player): Location? {
        val uniqueId = player.uniqueId.toString()
        val locationData = location.select(source) {
            rows("location")
            where { "uniqueId" eq uniqueId }
            limit(1)
        }.firstOrNull { getString("location") }
        // Reading removes the row, so a second call for the same player returns null until
        // updateLocation stores a location again.
        if (locationData != null) {
            location.delete(source) {
                where { "uniqueId" eq uniqueId }
            }
        }
        return locationData?.parseToLocation()
    }

    fun getPlayerLocation(player: Player): Location = getPlayerLocationOrNull(player) ?: DungeonPlus.pluginManager.world.spawnLocation
}
