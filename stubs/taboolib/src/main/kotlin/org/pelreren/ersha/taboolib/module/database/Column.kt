// Stand-in for TabooLib's column descriptions: types and options for MySQL (SQL) and SQLite columns.
package org.pelreren.ersha.taboolib.module.database

abstract class ColumnBuilder(val name: String) {

    /** The column's part of CREATE TABLE, e.g. "`uniqueId` VARCHAR(36) PRIMARY KEY". */
    abstract fun definition(): String

    protected fun definition(type: String, length: Int, options: List<String>): String {
        val sized = if (length > 0) "$type($length)" else type
        return (listOf("`$name`", sized) + options).joinToString(" ")
    }
}

enum class ColumnTypeSQL {
    /**
     * Only three types here; TabooLib's ColumnTypeSQL offers many more.
     */
    VARCHAR, TEXT, BIGINT
}

enum class ColumnOptionSQL(val sql: String) {
    /** The column is the table's key. */
    KEY("PRIMARY KEY")
}

enum class ColumnTypeSQLite {
    TEXT, INTEGER
}

enum class ColumnOptionSQLite(val sql: String) {
    PRIMARY_KEY("PRIMARY KEY")
}

/** A MySQL column. */
class SQL(name: String) : ColumnBuilder(name) {

    private var type = ColumnTypeSQL.TEXT

    private var length = 0

    private val options = ArrayList<ColumnOptionSQL>()

    fun type(type: ColumnTypeSQL, length: Int = 0, func: SQL.() -> Unit = {}) {
        this.type = type
        this.length = length
        func()
    }

    fun options(vararg options: ColumnOptionSQL) {
        this.options += options
    }

    override fun definition(): String = definition(type.name, length, options.map { it.sql })
}

/** A SQLite column. */
class SQLite(name: String) : ColumnBuilder(name) {

    private var type = ColumnTypeSQLite.TEXT

    private var length = 0

    private val options = ArrayList<ColumnOptionSQLite>()

    fun type(type: ColumnTypeSQLite, length: Int = 0, func: SQLite.() -> Unit = {}) {
        this.type = type
        this.length = length
        func()
    }

    fun options(vararg options: ColumnOptionSQLite) {
        this.options += options
    }

    override fun definition(): String = definition(type.name, length, options.map { it.sql })
}
