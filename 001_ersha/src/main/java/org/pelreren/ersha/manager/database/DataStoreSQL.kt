/*
 * Backs the data store with SQL by defining three tables on the host from the "sql" config
 * section. The data source opens on first use, and the tables are created once the object is
 * constructed.
 */
package org.pelreren.ersha.manager.database

import javax.sql.DataSource
import org.pelreren.ersha.AttributePlus
import org.pelreren.ersha.taboolib.module.database.ColumnOptionSQL
import org.pelreren.ersha.taboolib.module.database.ColumnTypeSQL
import org.pelreren.ersha.taboolib.module.database.Host
import org.pelreren.ersha.taboolib.module.database.SQL
import org.pelreren.ersha.taboolib.module.database.Table
import org.pelreren.ersha.taboolib.module.database.getHost

class DataStoreSQL: DataStore() {

    override val host: Host<SQL> = AttributePlus.config.getHost("sql")

    override val health = Table("attributeplus_health", host) {
        // A 36-character VARCHAR fits a hyphenated UUID string, and KEY keeps one health row per
        // id.
        add("uniqueId") { type(ColumnTypeSQL.VARCHAR, 36) { options(ColumnOptionSQL.KEY) } }
        add("health") { type(ColumnTypeSQL.VARCHAR, 255) }
    }

    override val attribute = Table("attributeplus_attribute", host) {
        // Not a key, so one uniqueId can own several attribute rows.
        add("uniqueId") { type(ColumnTypeSQL.VARCHAR, 36) }
        add("source") { type(ColumnTypeSQL.VARCHAR, 255) }
        add("attribute") { type(ColumnTypeSQL.TEXT) }
        add("date") { type(ColumnTypeSQL.BIGINT) }
    }

    override val variable = Table("attributeplus_variable", host) {
        add("uniqueId") { type(ColumnTypeSQL.VARCHAR, 36) { options(ColumnOptionSQL.KEY) } }
        add("content") { type(ColumnTypeSQL.TEXT) }
    }

    /**
     * The first access comes from the init block below, which opens the data source.
     */
    override val source: DataSource by lazy { host.createDataSource() }

    /**
     * Runs after the table properties above are initialised, since Kotlin runs initialisers in
     * declaration order.
     */
    init {
        health.createTable(source)
        attribute.createTable(source)
        variable.createTable(source)
    }

}
