/*
 * Adds one condition to a filter: the uniqueId column must equal the id passed in.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.taboolib.module.database.Filter

internal class DataStoreLoadPersistentSourcesClosure1x1(private val uniqueId: String) : (Filter) -> Unit {

    override fun invoke(filter: Filter) {
        with(filter) {
            "uniqueId" eq uniqueId
        }
    }
}
