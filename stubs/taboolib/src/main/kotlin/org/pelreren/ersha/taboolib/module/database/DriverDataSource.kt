// Stand-in for TabooLib's connection pool: a plain DataSource opening one JDBC connection per request.
package org.pelreren.ersha.taboolib.module.database

import java.io.PrintWriter
import java.sql.Connection
import java.sql.Driver
import java.sql.SQLException
import java.sql.SQLFeatureNotSupportedException
import java.util.Properties
import java.util.logging.Logger
import javax.sql.DataSource

/**
 * Each getConnection goes straight to the driver with the stored properties. The login timeout and
 * log writer are kept only for their getters and never reach connect, although DataSource defines
 * the timeout as the longest wait for a connection.
 */
internal class DriverDataSource(driverClass: String, private val url: String, private val properties: Properties) : DataSource {

    // The driver is made directly, so it does not matter which class loader DriverManager would accept.
    private val driver: Driver = Class.forName(driverClass, true, DriverDataSource::class.java.classLoader)
        .getDeclaredConstructor().newInstance() as Driver

    private var logWriter: PrintWriter? = null

    private var loginTimeout = 0

    override fun getConnection(): Connection {
        return driver.connect(url, properties) ?: throw SQLException("The driver does not accept $url")
    }

    override fun getConnection(username: String?, password: String?): Connection {
        val properties = Properties()
        properties.putAll(this.properties)
        if (username != null) properties["user"] = username
        if (password != null) properties["password"] = password
        return driver.connect(url, properties) ?: throw SQLException("The driver does not accept $url")
    }

    override fun getLogWriter(): PrintWriter? = logWriter

    override fun setLogWriter(out: PrintWriter?) {
        logWriter = out
    }

    override fun setLoginTimeout(seconds: Int) {
        loginTimeout = seconds
    }

    override fun getLoginTimeout(): Int = loginTimeout

    override fun getParentLogger(): Logger = throw SQLFeatureNotSupportedException()

    override fun <T : Any?> unwrap(iface: Class<T>): T {
        if (iface.isInstance(this)) return iface.cast(this)
        throw SQLException("Not a wrapper of $iface")
    }

    override fun isWrapperFor(iface: Class<*>): Boolean = iface.isInstance(this)
}
