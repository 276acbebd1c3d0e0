/*
 * Adds a where condition that matches the uniqueId column against the given id string for a query.
 */
package org.pelreren.ersha.dungeon.internal.manager.database

import org.pelreren.ersha.dungeon.taboolib.module.database.Filter

// Filters rows by the player's unique id
internal class DataStoreGetPlayerLocationOrNullLocationDataClosure1x1(private val uniqueId: String) : (Filter) -> Unit {

    override fun invoke(where: Filter) {
        with(where) { "uniqueId" eq uniqueId }
    }

}
