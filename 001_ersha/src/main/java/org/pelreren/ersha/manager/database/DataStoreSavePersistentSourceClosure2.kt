/*
 * Adds one row for a persistent attribute source to an insert action.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.attribute.persistent.AttributePersistentSource
import org.pelreren.ersha.taboolib.module.database.ActionInsert

internal class DataStoreSavePersistentSourceClosure2(
    private val uniqueId: String,
    private val persistent: AttributePersistentSource,
) : (ActionInsert) -> Unit {
    override fun invoke(insert: ActionInsert) {
        // Values are positional, so this order (id, source, serialised text, date) has to line up
        // with the insert's columns.
        insert.value(uniqueId, persistent.source, persistent.saveToString(), persistent.date)
    }
}
