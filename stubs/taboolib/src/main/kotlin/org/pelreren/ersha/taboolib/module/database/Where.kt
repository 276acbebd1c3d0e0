// Stand-in for TabooLib's row conditions (the older Where and the newer Filter forms): values always go as parameters.
package org.pelreren.ersha.taboolib.module.database

/** One condition of a WHERE clause. */
class Criteria internal constructor(internal val sql: String, internal val params: List<Any?>)

/**
 * The conditions of a WHERE clause. Each condition made here is added to the clause; conditions joined with
 * `and` become one. The clause holds all of its conditions at once (they are joined with AND).
 */
open class Where {

    private val criteria = ArrayList<Criteria>()

    private fun add(criteria: Criteria): Criteria {
        this.criteria += criteria
        return criteria
    }

    private fun join(operator: String, parts: List<Criteria>): Criteria {
        criteria.removeAll { part -> parts.any { it === part } }
        return add(Criteria(parts.joinToString(" $operator ", "(", ")") { it.sql }, parts.flatMap { it.params }))
    }

    /** `column = value` */
    @JvmName("eqInfix")
    infix fun String.eq(value: Any?): Criteria = eq(this, value)

    fun eq(column: String, value: Any?): Criteria {
        return if (value == null) add(Criteria("${quote(column)} IS NULL", emptyList()))
        else add(Criteria("${quote(column)} = ?", listOf(value)))
    }

    /** `column IN (values...)` */
    fun inside(column: String, values: Array<*>): Criteria {
        if (values.isEmpty()) return add(Criteria("1 = 0", emptyList()))
        return add(Criteria("${quote(column)} IN (${values.joinToString(", ") { "?" }})", values.toList()))
    }

    infix fun Criteria.and(other: Criteria): Criteria = join("AND", listOf(this, other))

    fun and(vararg criteria: Criteria): Criteria = join("AND", criteria.toList())

    /** " WHERE ..." (or nothing when there is no condition). */
    internal fun toSql(): String = if (criteria.isEmpty()) "" else " WHERE " + criteria.joinToString(" AND ") { it.sql }

    internal fun params(): List<Any?> = criteria.flatMap { it.params }
}

/** The newer name of the same conditions. */
typealias Filter = Where

internal fun quote(name: String): String = "`" + name.replace("`", "``") + "`"
