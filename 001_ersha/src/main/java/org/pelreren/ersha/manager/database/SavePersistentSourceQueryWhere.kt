/*
 * Builds a where clause that matches both the uniqueId column and the source column of an
 * attribute source.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.attribute.persistent.AttributePersistentSource
import org.pelreren.ersha.taboolib.module.database.Where

internal class SavePersistentSourceQueryWhere(
    private val uniqueId: String,
    private val persistent: AttributePersistentSource,
) : (Where) -> Unit {
    /**
     * Both tests must hold, so rows with the same id but a different source are left out.
     */
    override fun invoke(where: Where) {
        where.and(
            where.eq("uniqueId", uniqueId),
            where.eq("source", persistent.source),
        )
    }
}
