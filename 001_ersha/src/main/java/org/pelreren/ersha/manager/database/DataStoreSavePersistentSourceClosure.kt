/*
 * Fills an update action that rewrites the stored attribute text and date of one row. The row is
 * chosen by a condition that DataStoreSavePersistentSourceClosure1x1 builds from the id and the
 * source object.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.attribute.persistent.AttributePersistentSource
import org.pelreren.ersha.taboolib.module.database.ActionUpdate

internal class DataStoreSavePersistentSourceClosure(
    private val persistent: AttributePersistentSource,
    private val uniqueId: String,
) : (ActionUpdate) -> Unit {
    override fun invoke(update: ActionUpdate) {
        update.where(DataStoreSavePersistentSourceClosure1x1(uniqueId, persistent))
        // The source is serialised on each invocation, so the stored text matches its state when
        // the update runs.
        update.set("attribute", persistent.saveToString())
        update.set("date", persistent.date)
    }
}
