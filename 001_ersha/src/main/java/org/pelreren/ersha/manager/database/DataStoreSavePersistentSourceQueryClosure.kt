/*
 * Narrows a select action to rows matching both one unique id and one attribute source, passing
 * that condition work to SavePersistentSourceQueryWhere.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.attribute.persistent.AttributePersistentSource
import org.pelreren.ersha.taboolib.module.database.ActionSelect

internal class DataStoreSavePersistentSourceQueryClosure(
    private val uniqueId: String,
    private val persistent: AttributePersistentSource,
) : (ActionSelect) -> Unit {
    override fun invoke(find: ActionSelect) {
        // This id-and-source pair is the same one the insert closure writes, so a lookup finds the
        // rows it stores.
        find.where(
            SavePersistentSourceQueryWhere(uniqueId, persistent),
        )
    }
}
