/*
 * Backs the data store with a local SQLite file, data.db, in the data folder. It defines three
 * tables on that host and creates them as soon as an instance is built.
 */
package org.pelreren.ersha.manager.database

import java.io.File
import javax.sql.DataSource
import org.pelreren.ersha.taboolib.common.platform.function.dataFolder
import org.pelreren.ersha.taboolib.module.database.ColumnOptionSQLite
import org.pelreren.ersha.taboolib.module.database.ColumnTypeSQLite
import org.pelreren.ersha.taboolib.module.database.Host
import org.pelreren.ersha.taboolib.module.database.SQLite
import org.pelreren.ersha.taboolib.module.database.Table
import org.pelreren.ersha.taboolib.module.database.getHost

class DataStoreSQLite: DataStore() {

    override val host: Host<SQLite> = getHost(file = File(dataFolder, "data.db"))

    override val health = Table("attributeplus_health", host) {
        add("uniqueId") {
            type(ColumnTypeSQLite.TEXT, 36) {
                // The primary key keeps one health row per uniqueId. A length of 36 fits a UUID in
                // its standard text form.
                options(ColumnOptionSQLite.PRIMARY_KEY)
            }
        }
        add("health") { type(ColumnTypeSQLite.TEXT) }
    }

    override val attribute = Table("attributeplus_attribute", host) {
        // This column has no key, so one uniqueId can hold several rows, told apart by source and
        // date.
        add("uniqueId") { type(ColumnTypeSQLite.TEXT, 36) }
        add("source") { type(ColumnTypeSQLite.TEXT) }
        add("attribute") { type(ColumnTypeSQLite.TEXT) }
        add("date") { type(ColumnTypeSQLite.INTEGER) }
    }

    override val variable = Table("attributeplus_variable", host) {
        add("uniqueId") {
            type(ColumnTypeSQLite.TEXT, 36) {
                options(ColumnOptionSQLite.PRIMARY_KEY)
            }
        }
        add("content") { type(ColumnTypeSQLite.TEXT) }
    }

    /**
     * The data source is lazy, so it is only created on first read, which happens in init below.
     */
    override val source: DataSource by lazy {
        host.createDataSource()
    }

    init {
        health.createTable(source)
        attribute.createTable(source)
        variable.createTable(source)
    }

}
