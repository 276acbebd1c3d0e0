/*
 * Narrows a filter to rows that match both the player id and the persistent source's source value.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.attribute.persistent.AttributePersistentSource
import org.pelreren.ersha.taboolib.module.database.Filter

internal class DataStoreSavePersistentSourceQueryClosure1x1(
    private val uniqueId: String,
    private val persistent: AttributePersistentSource
) : (Filter) -> Unit {

    override fun invoke(filter: Filter) {
        // The two equalities are joined with and, so a row must match both.
        with(filter) {
            "uniqueId" eq uniqueId and ("source" eq persistent.source)
        }
    }
}
