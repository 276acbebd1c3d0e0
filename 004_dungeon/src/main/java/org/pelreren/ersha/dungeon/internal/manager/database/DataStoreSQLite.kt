/*
 * Backs DataStore with the SQLite file data.db in the data folder and creates the
 * dungeonplus_location table when the store is constructed.
 */
package org.pelreren.ersha.dungeon.internal.manager.database

import java.io.File
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.dataFolder
import org.pelreren.ersha.dungeon.taboolib.module.database.Host
import org.pelreren.ersha.dungeon.taboolib.module.database.SQLite
import org.pelreren.ersha.dungeon.taboolib.module.database.Table
import org.pelreren.ersha.dungeon.taboolib.module.database.getHost

class DataStoreSQLite : DataStore() {

    override val host: Host<SQLite> = File(dataFolder, "data.db").getHost()

    override val location: Table<Host<SQLite>, SQLite> = Table("dungeonplus_location", host, DataStoreSQLiteLocationClosure)

    /**
     * The source is built lazily on first use, which is the createTable call in init.
     */
    override val source by lazy { host.createDataSource() }

    init {
        location.createTable(source)
    }

}
