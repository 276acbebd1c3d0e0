/*
 * Holds one entity's persistent attribute sources, keyed by source name. Loading from the database
 * also applies them at once. updateToPlayer is the expiry sweep: expired sources are deleted from
 * the database, their API attributes are taken off, and they leave the map. Non-player entities
 * are skipped by the sweep and by deletion.
 */
package org.pelreren.ersha.attribute.persistent

import org.bukkit.entity.Player
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.manager.database.getDatabase

class AttributePersistentData(val data: AttributeData) {

    val persistent = hashMapOf<String, AttributePersistentSource>()

    fun fromDatabase(player: Player): AttributePersistentData {
        getDatabase().loadPersistentSources(player, this)
        updateToPlayer(System.currentTimeMillis())
        return this
    }

    fun addSource(persistent: AttributePersistentSource) {
        this.persistent[persistent.source] = persistent
    }

    fun updateToPlayer(current: Long) {
        val player = data.entity as? Player ?: return
        if (persistent.isEmpty()) return
        // Expired names are collected first and removed afterwards, since removing entries inside
        // forEach would disturb the iteration.
        val deletes = arrayListOf<String>()
        persistent.forEach { (source, persistent) ->
            if (!persistent.updateToPlayer(current)) {
                deletes += source
            }
        }
        if (deletes.isNotEmpty()) {
            getDatabase().deletePersistentSource(player, deletes.toTypedArray())
            deletes.forEach {
                data.takeApiAttribute(it)
                persistent.remove(it)
            }
        }
    }

    /**
     * An existing source is edited in place. Otherwise a new one is built, func runs on it, and
     * only then is it registered, so it is never in the map half-configured.
     */
    fun modifySource(source: String, func: AttributePersistentSource.() -> Unit) {
        persistent[source]?.run(func) ?: AttributePersistentSource(data, source).run {
            func.invoke(this)
            addSource(this)
        }
    }

    fun getPersistentSource(source: String): AttributePersistentSource? {
        return persistent[source]
    }

    fun deleteSource(source: String) {
        val player = data.entity as? Player ?: return
        persistent[source]?.deleteSource(player)
    }

}
