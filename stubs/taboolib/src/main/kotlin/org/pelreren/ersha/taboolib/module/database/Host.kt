// Stand-in for TabooLib's database hosts: where a table lives (a SQLite file or a MySQL/MariaDB server).
package org.pelreren.ersha.taboolib.module.database

import java.io.File
import java.util.Properties
import javax.sql.DataSource
import org.pelreren.ersha.taboolib.module.configuration.ConfigurationSection

/** A database server or file whose columns are described with [T]. */
abstract class Host<T : ColumnBuilder> {

    /** A new, empty column description named [name]. */
    abstract fun newColumn(name: String): T

    /** Connections to this host (a new JDBC connection per getConnection call). */
    abstract fun createDataSource(): DataSource

    /** Text after the column list of CREATE TABLE. */
    internal open val tableOptions: String = ""
}

class HostSQLite(val file: File) : Host<SQLite>() {

    override fun newColumn(name: String): SQLite = SQLite(name)

    override fun createDataSource(): DataSource {
        file.absoluteFile.parentFile?.mkdirs()
        val properties = Properties()
        properties["busy_timeout"] = "30000"
        return DriverDataSource("org.sqlite.JDBC", "jdbc:sqlite:${file.absolutePath}", properties)
    }
}

class HostSQL(
    val host: String,
    val port: String,
    val user: String,
    val password: String,
    val database: String
) : Host<SQL>() {

    override fun newColumn(name: String): SQL = SQL(name)

    override fun createDataSource(): DataSource {
        val properties = Properties()
        properties["user"] = user
        properties["password"] = password
        val url = "jdbc:mariadb://$host:$port/$database?createDatabaseIfNotExist=true"
        return DriverDataSource("org.mariadb.jdbc.Driver", url, properties)
    }

    override val tableOptions: String = " DEFAULT CHARSET=utf8mb4"
}

/** The MySQL host described by section [name] of this configuration (host, port, user, password, database). */
fun ConfigurationSection.getHost(name: String): HostSQL {
    return HostSQL(
        getString("$name.host") ?: "localhost",
        getString("$name.port") ?: "3306",
        getString("$name.user") ?: "root",
        getString("$name.password") ?: "root",
        getString("$name.database") ?: "test"
    )
}

/** The SQLite host kept in [file]. */
@JvmName("getHostOf")
fun getHost(file: File): HostSQLite = HostSQLite(file)

/** The SQLite host kept in this file. */
fun File.getHost(): HostSQLite = HostSQLite(this)
