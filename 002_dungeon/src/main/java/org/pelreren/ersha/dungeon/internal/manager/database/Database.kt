/*
 * Holds the plugin's data store, an SQLite-backed implementation created with this object.
 */
package org.pelreren.ersha.dungeon.internal.manager.database

class Database {

    val dataStore: DataStore = DataStoreSQLite()

}
