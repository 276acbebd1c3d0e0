/*
 * Fills an update action that replaces the content column with the given text for the row whose id
 * matches the UUID.
 */
package org.pelreren.ersha.manager.database

import java.util.UUID
import org.pelreren.ersha.taboolib.module.database.ActionUpdate

internal class DataStoreSaveVariablesClosure(private val content: String, private val uniqueId: UUID) : (ActionUpdate) -> Unit {
    override fun invoke(update: ActionUpdate) {
        update.where(SaveVariablesUpdateWhere(uniqueId))
        // Content is fixed when this object is built, unlike health and attribute text, which are
        // read when the action runs.
        update.set("content", content)
    }
}
