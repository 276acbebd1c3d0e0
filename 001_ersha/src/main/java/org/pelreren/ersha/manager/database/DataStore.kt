/*
 * Stores per-player data in three tables keyed by the player's UUID string: a variables text blob,
 * persistent attribute sources with an expiry time, and a health value. Subclasses supply the
 * host, the tables and the DataSource that every query here runs on. Each save method first checks
 * whether a matching row exists, then updates it or inserts a new one. Loading persistent sources
 * drops expired rows from the result and deletes them afterwards in one batch. Reading health
 * removes the stored row, so each saved value is consumed once.
 */
package org.pelreren.ersha.manager.database

import java.util.UUID
import javax.sql.DataSource
import org.bukkit.entity.Player
import org.pelreren.ersha.attribute.persistent.AttributePersistentData
import org.pelreren.ersha.attribute.persistent.AttributePersistentSource
import org.pelreren.ersha.attribute.sub.other.Health
import org.pelreren.ersha.taboolib.module.database.Host
import org.pelreren.ersha.taboolib.module.database.Table

@Suppress("unused", "SqlNoDataSourceInspection")
abstract class DataStore {

    abstract val host: Host<*>
    abstract val health: Table<*, *>
    abstract val attribute: Table<*, *>
    abstract val variable: Table<*, *>
    abstract val source: DataSource

    /**
     * Returns the content column of the first row for this UUID, or null when the player has no
     * row.
     */
    fun getVariables(player: Player): String? {
        val uniqueId = player.uniqueId.toString()
        return variable.select(source) {
            rows("content")
            where {
                "uniqueId" eq uniqueId
            }
            limit(1)
        }.firstOrNull {
            getString("content")
        }
    }

    /**
     * Updates when a row is found and inserts otherwise, so repeated saves refresh a row instead
     * of adding a new one each time.
     */
    fun saveVariables(uniqueId: UUID, content: String) {
        val exists = variable.find(source, DataStoreSaveVariablesQueryClosure(uniqueId))
        if (exists) {
            variable.update(source, DataStoreSaveVariablesClosure(content, uniqueId))
        } else {
            variable.insert(
                source, "uniqueId", "content",
                func = DataStoreSaveVariablesClosure2(uniqueId, content)
            )
        }
    }

    fun loadPersistentSources(player: Player, data: AttributePersistentData) {
        val current = System.currentTimeMillis()
        val uniqueId = player.uniqueId.toString()
        val attr = data.data
        val deletes = mutableListOf<String>()
        attribute.select(source) {
            rows("source", "attribute", "date")
            where {
                "uniqueId" eq uniqueId
            }
        }.forEach {
            val source = getString("source")
            val attribute = getString("attribute")
            val date = getLong("date")
            // a date of -1 never expires; expired sources are collected for deletion
            if ((date != -1L) && (current >= date)) {
                deletes += source
                return@forEach
            }
            // Parses the stored JSON into a source tied to the data's attribute map, keeping the
            // stored expiry.
            val persistent = AttributePersistentSource(attr, source, date).fromJsonContent(attribute)
            data.addSource(persistent)
        }

        // Deletes run only after the select has finished, in one statement for all expired
        // sources.
        if (deletes.isNotEmpty()) {
            deletePersistentSource(player, deletes.toTypedArray())
        }
    }

    fun deletePersistentSource(player: Player, sources: Array<String>) {
        val uniqueId = player.uniqueId.toString()
        // Only this player's rows whose source name is in the array are removed; other players'
        // rows with the same source name remain.
        attribute.delete(source) {
            where {
                "uniqueId" eq uniqueId and inside("source", sources)
            }
        }
    }

    /**
     * Does nothing when the player is null.
     */
    fun savePersistentSource(player: Player?, persistent: AttributePersistentSource) {
        player ?: return
        val uniqueId = player.uniqueId.toString()
        val exists = attribute.find(source, DataStoreSavePersistentSourceQueryClosure(uniqueId, persistent))
        if (exists) {
            attribute.update(source, DataStoreSavePersistentSourceClosure(persistent, uniqueId))
        } else {
            attribute.insert(
                source, "uniqueId", "source", "attribute", "date",
                func = DataStoreSavePersistentSourceClosure2(uniqueId, persistent)
            )
        }
    }

    fun saveToHealth(player: Player) {
        val uniqueId = player.uniqueId.toString()
        val exists = health.find(source, DataStoreSaveToHealthQueryClosure(uniqueId))
        if (exists) {
            health.update(source, DataStoreSaveToHealthClosure(player, uniqueId))
        } else {
            health.insert(
                source, "uniqueId", "health",
                func = DataStoreSaveToHealthClosure2(uniqueId, player)
            )
        }
    }

    /**
     * A stored value is returned once and its row then deleted. Without a row, the player's
     * current health is used if it is above zero; for example, health 0 falls back to
     * Health.defaultHealth.
     */
    fun getPlayerHealth(player: Player): Double {
        val uniqueId = player.uniqueId.toString()
        return health.select(source) {
            rows("health")
            where { "uniqueId" eq uniqueId }
            limit(1)
        }.firstOrNull {
            getDouble("health")
        }?.also {
            health.delete(source) {
                where { "uniqueId" eq uniqueId }
            }
        } ?: if (player.health > 0) player.health else Health.defaultHealth
    }

}
