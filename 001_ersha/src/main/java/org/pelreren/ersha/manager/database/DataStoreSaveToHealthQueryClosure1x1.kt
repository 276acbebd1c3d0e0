/*
 * Passed where a filter builder is expected, it limits matches to the uniqueId given here.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.taboolib.module.database.Filter

internal class DataStoreSaveToHealthQueryClosure1x1(private val uniqueId: String) : (Filter) -> Unit {

    override fun invoke(filter: Filter) {
        with(filter) {
            "uniqueId" eq uniqueId
        }
    }
}
