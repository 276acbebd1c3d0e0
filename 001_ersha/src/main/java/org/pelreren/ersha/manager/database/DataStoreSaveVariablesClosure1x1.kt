/*
 * Filters rows by player, comparing the uniqueId column with the text form of the UUID.
 */
package org.pelreren.ersha.manager.database

import java.util.UUID
import org.pelreren.ersha.taboolib.module.database.Filter

internal class DataStoreSaveVariablesClosure1x1(private val uniqueId: UUID) : (Filter) -> Unit {

    override fun invoke(filter: Filter) {
        with(filter) {
            "uniqueId" eq uniqueId.toString()
        }
    }
}
