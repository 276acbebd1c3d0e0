/*
 * Builds the where clause that matches a single row by both the player's UUID and the persistent
 * source's name.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.attribute.persistent.AttributePersistentSource
import org.pelreren.ersha.taboolib.module.database.Where

internal class DataStoreSavePersistentSourceClosure1x1(
    private val uniqueId: String,
    private val persistent: AttributePersistentSource
) : (Where) -> Unit {

    override fun invoke(where: Where) {
        with(where) {
            "uniqueId" eq uniqueId and ("source" eq persistent.source)
        }
    }
}
