/*
 * Keeps each player's pending location in a concurrent in-memory map and moves it to and from a
 * database table supplied by a subclass. updateLocation fills or clears the map. saveToDatabase
 * drains one entry into the table, updating an existing row or inserting a new one, or deletes the
 * row when nothing is cached. Reading a location consumes it: the cached entry or the stored row
 * is removed once returned, and getPlayerLocation falls back to the world spawn.
 */
package org.pelreren.ersha.dungeon.internal.manager.database

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.sql.DataSource
import org.bukkit.Location
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.module.database.Host
import org.pelreren.ersha.dungeon.taboolib.module.database.Table

abstract class DataStore {

    /**
     * Entries live only from updateLocation until the next save or read, because both of those
     * remove them.
     */
    private val locations = ConcurrentHashMap<UUID, Location>()

    abstract val host: Host<*>

    abstract val source: DataSource

    abstract val location: Table<*, *>

    fun updateLocation(player: Player, locationData: Location? = null) {
        if (locationData != null) {
            locations[player.uniqueId] = locationData
            return
        }
        locations.remove(player.uniqueId)
    }

    /**
     * saveToDatabase removes entries while this loop runs, which ConcurrentHashMap's weakly
     * consistent iterators allow.
     */
    fun saveAll() = locations.entries.forEach { entry ->
        saveToDatabase(entry.key)
    }

    fun saveToDatabase(uniqueId: UUID) {
        // With no cached entry, control falls through to the delete below, so saving a player
        // whose entry was cleared wipes their stored row.
        locations.remove(uniqueId)?.also {
            val exists = location.find(source) {
                where { "uniqueId" eq uniqueId.toString() }
            }
            if (exists) {
                location.update(source) {
                    where { "uniqueId" eq uniqueId.toString() }
                    set("location", it.saveToString())
                }
            } else {
                location.insert(source, "uniqueId", "location") {
                    value(uniqueId.toString(), it.saveToString())
                }
            }
            return
        }

        location.delete(source) {
            where { "uniqueId" eq uniqueId.toString() }
        }
    }

    fun getPlayerLocationOrNull(player: Player): Location? {
        // A cached, unsaved location takes priority over the database and is removed without
        // querying it.
        if (locations.containsKey(player.uniqueId)) return locations.remove(player.uniqueId)

        val uniqueId = player.uniqueId.toString()
        // The stored row is consumed: once read, it is removed from the database
        val locationData = location.select(source, DataStoreGetPlayerLocationOrNullLocationDataClosure(uniqueId))
            .firstOrNull(DataStoreGetPlayerLocationOrNullLocationDataClosure2).also {
                if (it != null) location.delete(source, DataStoreGetPlayerLocationOrNullClosure(uniqueId))
            }

        return locationData?.let { it.parseToLocation() }
    }

    fun getPlayerLocation(player: Player): Location = getPlayerLocationOrNull(player) ?: DungeonPlus.pluginManager.world.spawnLocation

}
