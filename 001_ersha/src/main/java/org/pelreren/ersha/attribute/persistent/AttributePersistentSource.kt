/*
 * One named, optionally expiring bundle of attribute lines for an entity. Edits rebuild the
 * AttributeSource and save the lines to the database. updateToPlayer later applies the source
 * through the API only when it has changed. It reports false once the expiry time has passed, so
 * the owning data drops it.
 */
package org.pelreren.ersha.attribute.persistent

import org.bukkit.entity.Player
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.attribute.data.AttributeData
import org.pelreren.ersha.attribute.data.AttributeSource
import org.pelreren.ersha.manager.database.getDatabase

/**
 * A date of -1 means no expiry; otherwise it is an absolute time in epoch milliseconds.
 */
class AttributePersistentSource(val data: AttributeData, val source: String, var date: Long = -1) {

    var attribute: AttributeSource? = null
    private var changedState = true
    private var attributes: MutableList<String> = arrayListOf()

    fun setDate(time: Double) {
        // Converts a duration in seconds to an absolute deadline: with 2.5 at now 1000 the date
        // becomes 3500.
        date = (System.currentTimeMillis() + (time * 1000)).toLong()
        changedState = true
    }

    fun setAttribute(attributes: List<String>) {
        this.attributes = attributes.toMutableList()
        changedState = true
        updateSource()
        getDatabase().savePersistentSource(data.player, this)
    }

    fun addAttribute(attribute: String) {
        attributes += attribute
        changedState = true
        updateSource()
        getDatabase().savePersistentSource(data.player, this)
    }

    fun updateToPlayer(current: Long): Boolean {
        // The check is inclusive: date 3500 with current 3500 already counts as expired.
        if (date != -1L && (current >= date)) return false
        // Clearing the flag first means an unchanged source is not re-added on every sweep.
        if (changedState) {
            changedState = false
            attribute?.let {
                data.operationApiAttribute(source, it, AttributeSource.OperationType.ADD)
            }
        }
        return true
    }

    private fun updateSource() {
        // An empty list keeps the previous AttributeSource rather than clearing it.
        if (attributes.isNotEmpty()) {
            attribute = AttributeSource(attributes)
            changedState = true
        }
    }

    fun deleteSource(player: Player) {
        data.takeApiAttribute(source)
        // Removing itself from the owner's map keeps a later sweep from touching this source
        // again.
        data.persistent?.persistent?.remove(source)
        getDatabase().deletePersistentSource(player, arrayOf(source))
    }

    fun fromJsonContent(content: String): AttributePersistentSource {
        attributes = AttributePlus.gson.fromJson(content, attributes.javaClass)
        updateSource()
        return this
    }

    fun saveToString(): String {
        return AttributePlus.gson.toJson(attributes)
    }

}
