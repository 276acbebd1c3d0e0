/*
 * Limits a select action to the variables row for one UUID, matched on its string form by
 * SaveVariablesQueryWhere.
 */
package org.pelreren.ersha.manager.database

import java.util.UUID
import org.pelreren.ersha.taboolib.module.database.ActionSelect

internal class DataStoreSaveVariablesQueryClosure(private val uniqueId: UUID) : (ActionSelect) -> Unit {
    override fun invoke(find: ActionSelect) {
        find.where(SaveVariablesQueryWhere(uniqueId))
    }
}
