/*
 * Limits a select action to the health row whose uniqueId column equals the given id, using
 * SaveHealthQueryWhere for the condition.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.taboolib.module.database.ActionSelect

internal class DataStoreSaveToHealthQueryClosure(
    private val uniqueId: String,
) : (ActionSelect) -> Unit {
    override fun invoke(find: ActionSelect) {
        find.where(
            SaveHealthQueryWhere(uniqueId),
        )
    }
}
