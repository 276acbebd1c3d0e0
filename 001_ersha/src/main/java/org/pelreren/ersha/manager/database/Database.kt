/*
 * Uses the SQL store when sql.enable is true in the config, and otherwise the SQLite file store.
 */
package org.pelreren.ersha.manager.database

import org.pelreren.ersha.AttributePlus

class Database {

    private val enable = AttributePlus.config.getBoolean("sql.enable", false)

    val dataStore: DataStore =
        if (enable) DataStoreSQL()
        else DataStoreSQLite()

}
