/*
 * Applies the same uniqueId test as SaveVariablesQueryWhere to variables updates, so both convert
 * the UUID the same way.
 */
package org.pelreren.ersha.manager.database

import java.util.UUID
import org.pelreren.ersha.taboolib.module.database.Where

internal class SaveVariablesUpdateWhere(private val uniqueId: UUID) : (Where) -> Unit {
    override fun invoke(where: Where) {
        where.eq("uniqueId", uniqueId.toString())
    }
}
