/*
 * Adds an equality test on uniqueId to a where clause for variables lookups, comparing against the
 * UUID's string form.
 */
package org.pelreren.ersha.manager.database

import java.util.UUID
import org.pelreren.ersha.taboolib.module.database.Where

internal class SaveVariablesQueryWhere(private val uniqueId: UUID) : (Where) -> Unit {
    override fun invoke(where: Where) {
        where.eq("uniqueId", uniqueId.toString())
    }
}
