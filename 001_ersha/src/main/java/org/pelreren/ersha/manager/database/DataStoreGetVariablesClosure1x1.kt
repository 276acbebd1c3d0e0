/*
 * Function object that narrows a filter to rows where uniqueId equals the captured string.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.taboolib.module.database.Filter

internal class DataStoreGetVariablesClosure1x1(private val uniqueId: String) : (Filter) -> Unit {

    override fun invoke(filter: Filter) {
        with(filter) {
            "uniqueId" eq uniqueId
        }
    }
}
