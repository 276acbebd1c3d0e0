// Stand-in for TabooLib's Table: a table of a host, its columns, and the statements run on it.
package org.pelreren.ersha.taboolib.module.database

import javax.sql.DataSource

class Table<T : Host<E>, E : ColumnBuilder>(val name: String, val host: T, func: Table<T, E>.() -> Unit) {

    val columns = ArrayList<E>()

    init {
        func()
    }

    /** Adds the column [name], described by [func]. */
    fun add(name: String, func: E.() -> Unit) {
        columns += host.newColumn(name).also(func)
    }

    fun createTable(dataSource: DataSource) {
        val sql = "CREATE TABLE IF NOT EXISTS ${quote(name)} (${columns.joinToString(", ") { it.definition() }})${host.tableOptions}"
        update(dataSource, sql, emptyList())
    }

    /** The rows chosen by [func]; they are read when the result is used. */
    fun select(dataSource: DataSource, func: ActionSelect.() -> Unit): ResultProcessor {
        return ResultProcessor(dataSource, ActionSelect(name).also(func))
    }

    /** Whether a row chosen by [func] exists. */
    fun find(dataSource: DataSource, func: ActionSelect.() -> Unit): Boolean {
        return select(dataSource) {
            func()
            limit(1)
        }.find()
    }

    fun update(dataSource: DataSource, func: ActionUpdate.() -> Unit): Int {
        val action = ActionUpdate(name).also(func)
        return update(dataSource, action.toSql(), action.params())
    }

    /** Inserts the rows given with `value(...)` in [func], one value for each of [keys]. */
    fun insert(dataSource: DataSource, vararg keys: String, func: ActionInsert.() -> Unit): Int {
        val action = ActionInsert(name, keys.toList()).also(func)
        if (action.rows.isEmpty()) return 0
        return dataSource.connection.use { connection ->
            action.rows.sumOf { row -> connection.prepare(action.toSql(), row).use { it.executeUpdate() } }
        }
    }

    fun delete(dataSource: DataSource, func: ActionDelete.() -> Unit): Int {
        val action = ActionDelete(name).also(func)
        return update(dataSource, action.toSql(), action.whereParams())
    }

    private fun update(dataSource: DataSource, sql: String, params: List<Any?>): Int {
        return dataSource.connection.use { connection ->
            connection.prepare(sql, params).use { it.executeUpdate() }
        }
    }
}
