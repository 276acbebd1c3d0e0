/*
 * Adds an equality test on the uniqueId column to a where clause used for health lookups.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.taboolib.module.database.Where

internal class SaveHealthQueryWhere(
    private val uniqueId: String,
) : (Where) -> Unit {
    override fun invoke(where: Where) {
        where.eq("uniqueId", uniqueId)
    }
}
