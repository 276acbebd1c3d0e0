/*
 * Adds the same uniqueId equality test as SaveHealthQueryWhere, but for health updates rather than
 * selects.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.taboolib.module.database.Where

internal class SaveHealthUpdateWhere(
    private val uniqueId: String,
) : (Where) -> Unit {
    override fun invoke(where: Where) {
        where.eq("uniqueId", uniqueId)
    }
}
