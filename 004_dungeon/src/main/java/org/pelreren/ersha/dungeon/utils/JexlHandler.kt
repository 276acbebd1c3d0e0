/*
 * Evaluates JEXL expression strings with one shared engine; the overload that takes a context
 * caches each compiled expression by its source text, while the plain one recompiles on every call
 * and evaluates with no variables.
 */
package org.pelreren.ersha.dungeon.utils

import java.util.concurrent.ConcurrentHashMap

import org.apache.commons.jexl3.JexlBuilder
import org.apache.commons.jexl3.JexlContext
import org.apache.commons.jexl3.JexlExpression

object JexlHandler {

    private var builder = JexlBuilder()
    private var engine = builder.create()

    // compiled expressions reused for context-based evaluation
    private var expressions = ConcurrentHashMap<String, JexlExpression>()

    fun evaluate(expr: String): Any {
        return engine.createExpression(expr).evaluate(null)
    }

    fun evaluate(expr: String, content: JexlContext): Any {
        // Cache entries are never removed.
        val expression = expressions.computeIfAbsent(expr) { engine.createExpression(expr) }
        return expression.evaluate(content)
    }

}
