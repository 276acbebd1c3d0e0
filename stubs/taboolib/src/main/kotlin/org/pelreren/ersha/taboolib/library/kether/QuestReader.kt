// Stand-in for TabooLib's Kether reader: the words of a script, read by the action parsers.
package org.pelreren.ersha.taboolib.library.kether

import org.pelreren.ersha.taboolib.module.kether.KetherException
import org.pelreren.ersha.taboolib.module.kether.KetherScript

/** One word of a script; [quoted] when it was written in quotes (so it is never an action name). */
internal class Token(val text: String, val quoted: Boolean)

/** Reads a script's words in order; [namespace] names the plug-ins whose own actions the script may use. */
class QuestReader internal constructor(private val tokens: List<Token>, internal val namespace: List<String>) {

    private var index = 0

    private var mark = 0

    internal fun hasNext(): Boolean = index < tokens.size

    internal fun next(): Token = tokens.getOrNull(index++) ?: throw KetherException("Unexpected end of script")

    internal fun peek(): Token? = tokens.getOrNull(index)

    /** The next word as it is. */
    fun nextToken(): String = next().text

    /** The next action (with the words it reads). */
    fun nextAction(): ParsedAction<*> = ParsedAction(KetherScript.readAction(this))

    /** Reads the next word, which must be [value]. */
    fun expect(value: String) {
        val token = next()
        if (token.quoted || token.text != value) throw KetherException("Expected '$value' but found '${token.text}'")
    }

    /** Remembers the reading position, for [reset]. */
    fun mark(): Int {
        mark = index
        return index
    }

    /** Goes back to the position [mark] remembered. */
    fun reset() {
        index = mark
    }
}
