/*
 * Adds a row holding a UUID and its content text to an insert action.
 */
package org.pelreren.ersha.manager.database

import java.util.UUID
import org.pelreren.ersha.taboolib.module.database.ActionInsert

internal class DataStoreSaveVariablesClosure2(private val uniqueId: UUID, private val content: String) : (ActionInsert) -> Unit {
    override fun invoke(insert: ActionInsert) {
        // The UUID is stored in its string form, the same form that the where clauses compare
        // against.
        insert.value(uniqueId.toString(), content)
    }
}
