/*
 * One step of reading a player's saved location. The where clause comes from
 * DataStoreGetPlayerLocationOrNullLocationDataClosure1x1, built with the same uniqueId.
 */
package org.pelreren.ersha.dungeon.internal.manager.database

import org.pelreren.ersha.dungeon.taboolib.module.database.ActionSelect

// Selects the location column of the player's row
internal class DataStoreGetPlayerLocationOrNullLocationDataClosure(private val uniqueId: String) : (ActionSelect) -> Unit {
    override fun invoke(select: ActionSelect) {
        // DataStoreGetPlayerLocationOrNullLocationDataClosure2 reads this column back by name.
        select.rows("location")
        select.where(DataStoreGetPlayerLocationOrNullLocationDataClosure1x1(uniqueId))
    }
}
