/*
 * Defines the SQLite schema for stored player locations by adding columns to the table it is
 * given.
 */
package org.pelreren.ersha.dungeon.internal.manager.database

import org.pelreren.ersha.dungeon.taboolib.module.database.ColumnOptionSQLite
import org.pelreren.ersha.dungeon.taboolib.module.database.ColumnTypeSQLite
import org.pelreren.ersha.dungeon.taboolib.module.database.Host
import org.pelreren.ersha.dungeon.taboolib.module.database.SQLite
import org.pelreren.ersha.dungeon.taboolib.module.database.Table

// Columns of dungeonplus_location: one row per player (uniqueId, 36 characters) with its location text
internal object DataStoreSQLiteLocationClosure : (Table<Host<SQLite>, SQLite>) -> Unit {
    override fun invoke(table: Table<Host<SQLite>, SQLite>) {
        table.add("uniqueId") {
            type(ColumnTypeSQLite.TEXT, 36) {
                // As the primary key, uniqueId allows at most one stored location per player; 36
                // characters fits a hyphenated UUID string.
                options(ColumnOptionSQLite.PRIMARY_KEY)
            }
        }
        table.add("location") {
            // No length or options, so SQLite accepts text of any size here, or null.
            type(ColumnTypeSQLite.TEXT)
        }
    }
}
