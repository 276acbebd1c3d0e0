/*
 * Limits a filter to one uniqueId; the UUID is turned into its string form before the comparison.
 */
package org.pelreren.ersha.manager.database

import java.util.UUID
import org.pelreren.ersha.taboolib.module.database.Filter

internal class DataStoreSaveVariablesQueryClosure1x1(private val uniqueId: UUID) : (Filter) -> Unit {

    override fun invoke(filter: Filter) {
        with(filter) {
            "uniqueId" eq uniqueId.toString()
        }
    }
}
