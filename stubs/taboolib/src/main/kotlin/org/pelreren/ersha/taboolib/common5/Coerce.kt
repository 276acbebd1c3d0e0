// Stand-in for TabooLib's Coerce: lenient value conversion.
package org.pelreren.ersha.taboolib.common5

object Coerce {

    /** true for true, a non-zero number, or the text "true"/"yes"/"on"/"1" (any case). */
    fun toBoolean(value: Any?): Boolean {
        return when (value) {
            null -> false
            is Boolean -> value
            is Number -> value.toDouble() != 0.0
            else -> value.toString().trim().lowercase() in setOf("true", "yes", "on", "1")
        }
    }
}
