// Stand-in for TabooLib's table actions: select, update, insert and delete statements with parameters.
package org.pelreren.ersha.taboolib.module.database

import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import javax.sql.DataSource

/**
 * Each action turns its builder calls into SQL with ? placeholders. Its values reach a statement
 * only through prepare, in order: an update's set values come first, then the where values.
 * prepare passes nulls, strings, numbers, booleans and byte arrays to JDBC as they are, and any
 * other value as its toString. An insert's SQL has a single row of placeholders.
 */
abstract class Action internal constructor(internal val table: String) {

    internal var where: Where? = null

    /** The rows this action touches. */
    fun where(func: Where.() -> Unit) {
        val where = this.where ?: Where().also { this.where = it }
        where.func()
    }

    internal fun whereSql(): String = where?.toSql() ?: ""

    internal fun whereParams(): List<Any?> = where?.params() ?: emptyList()
}

class ActionSelect internal constructor(table: String) : Action(table) {

    private val rows = ArrayList<String>()

    private var limit = -1

    fun rows(vararg rows: String) {
        this.rows += rows
    }

    fun limit(limit: Int) {
        this.limit = limit
    }

    internal fun toSql(): String {
        val columns = if (rows.isEmpty()) "*" else rows.joinToString(", ") { quote(it) }
        return "SELECT $columns FROM ${quote(table)}${whereSql()}" + if (limit >= 0) " LIMIT $limit" else ""
    }
}

class ActionUpdate internal constructor(table: String) : Action(table) {

    private val values = LinkedHashMap<String, Any?>()

    fun set(column: String, value: Any?) {
        values[column] = value
    }

    internal fun toSql(): String {
        check(values.isNotEmpty()) { "An update of $table sets nothing" }
        return "UPDATE ${quote(table)} SET ${values.keys.joinToString(", ") { "${quote(it)} = ?" }}${whereSql()}"
    }

    internal fun params(): List<Any?> = values.values.toList() + whereParams()
}

class ActionInsert internal constructor(table: String, private val keys: List<String>) : Action(table) {

    internal val rows = ArrayList<List<Any?>>()

    /** One row: a value for each of the insert's columns, in their order. */
    fun value(vararg values: Any?) {
        require(values.size == keys.size) { "${values.size} values for ${keys.size} columns of $table" }
        rows += values.toList()
    }

    internal fun toSql(): String {
        return "INSERT INTO ${quote(table)} (${keys.joinToString(", ") { quote(it) }}) VALUES (${keys.joinToString(", ") { "?" }})"
    }
}

class ActionDelete internal constructor(table: String) : Action(table) {

    internal fun toSql(): String = "DELETE FROM ${quote(table)}${whereSql()}"
}

/** The rows of a select, read when one of these functions is called. */
class ResultProcessor internal constructor(private val dataSource: DataSource, private val select: ActionSelect) {

    private fun <R> query(func: (ResultSet) -> R): R {
        return dataSource.connection.use { connection ->
            connection.prepare(select.toSql(), select.whereParams()).use { statement ->
                statement.executeQuery().use(func)
            }
        }
    }

    /** [func] on the first row, or null when there is none. */
    fun <R> firstOrNull(func: ResultSet.() -> R): R? = query { if (it.next()) it.func() else null }

    fun forEach(func: ResultSet.() -> Unit) = query { while (it.next()) it.func() }

    fun find(): Boolean = query { it.next() }
}

internal fun Connection.prepare(sql: String, params: List<Any?>): PreparedStatement {
    val statement = prepareStatement(sql)
    params.forEachIndexed { index, value ->
        val jdbcValue = when (value) {
            null, is String, is Number, is Boolean, is ByteArray -> value
            else -> value.toString()
        }
        statement.setObject(index + 1, jdbcValue)
    }
    return statement
}
