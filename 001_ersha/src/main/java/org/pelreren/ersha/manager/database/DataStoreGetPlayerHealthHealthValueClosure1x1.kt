/*
 * Restricts a database filter to rows whose uniqueId column equals the id string it was built
 * with.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.taboolib.module.database.Filter

internal class DataStoreGetPlayerHealthHealthValueClosure1x1(private val uniqueId: String) : (Filter) -> Unit {

    override fun invoke(filter: Filter) {
        with(filter) {
            "uniqueId" eq uniqueId
        }
    }
}
