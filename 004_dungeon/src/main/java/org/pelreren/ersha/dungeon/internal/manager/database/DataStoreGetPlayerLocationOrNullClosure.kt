package org.pelreren.ersha.dungeon.internal.manager.database

import org.pelreren.ersha.dungeon.taboolib.module.database.ActionDelete

// Deletes the player's row once its location has been read
internal class DataStoreGetPlayerLocationOrNullClosure(private val uniqueId: String) : (ActionDelete) -> Unit {
    override fun invoke(delete: ActionDelete) {
        // The condition is built from the uniqueId string alone.
        delete.where(DataStoreGetPlayerLocationOrNullClosure1x1(uniqueId))
    }
}
