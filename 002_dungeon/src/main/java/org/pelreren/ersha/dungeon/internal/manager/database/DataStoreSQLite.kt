/*
 * Backs the data store with an SQLite file named data.db in the plugin data folder. Its table
 * makes the 36-character uniqueId text column the primary key, and the location column holds the
 * serialized location string.
 */
package org.pelreren.ersha.dungeon.internal.manager.database

import java.io.File

import org.pelreren.ersha.dungeon.taboolib.common.platform.function.dataFolder
import org.pelreren.ersha.dungeon.taboolib.module.database.ColumnOptionSQLite
import org.pelreren.ersha.dungeon.taboolib.module.database.ColumnTypeSQLite
import org.pelreren.ersha.dungeon.taboolib.module.database.Host
import org.pelreren.ersha.dungeon.taboolib.module.database.SQLite
import org.pelreren.ersha.dungeon.taboolib.module.database.Table
import org.pelreren.ersha.dungeon.taboolib.module.database.getHost

class DataStoreSQLite : DataStore() {
    override val host: Host<SQLite> = File(dataFolder, "data.db").getHost()

    override val location = Table("dungeonplus_location", host) {
        add("uniqueId") {
            type(ColumnTypeSQLite.TEXT, 36) {
                options(ColumnOptionSQLite.PRIMARY_KEY)
            }
        }
        add("location") {
            type(ColumnTypeSQLite.TEXT)
        }
    }

    override val source by lazy {
        host.createDataSource()
    }

    /**
     * The table and host are initialized before this block runs, and this call creates the lazy
     * source first, so the table is set up before any store method is used.
     */
    init {
        location.createTable(source)
    }
}
