/*
 * Builds a filter clause that matches rows whose uniqueId column equals the id string given at
 * construction.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.taboolib.module.database.Filter

internal class DataStoreGetPlayerHealthClosure1x1(private val uniqueId: String) : (Filter) -> Unit {

    override fun invoke(filter: Filter) {
        with(filter) {
            "uniqueId" eq uniqueId
        }
    }
}
