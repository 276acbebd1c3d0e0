// Stand-in for TabooLib's text replace helpers: literal replacement of several pairs at once.
package org.pelreren.ersha.taboolib.common5.util

/** Replaces every occurrence of each pair's first text by its second (in the pairs' order). */
fun String.replace(vararg pairs: Pair<String, Any>): String {
    var text = this
    pairs.forEach { (from, to) -> text = text.replace(from, to.toString()) }
    return text
}

fun List<String>.replace(vararg pairs: Pair<String, Any>): List<String> = map { it.replace(*pairs) }
