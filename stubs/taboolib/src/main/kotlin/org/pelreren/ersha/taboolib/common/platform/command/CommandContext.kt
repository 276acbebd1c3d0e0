// Stand-in for TabooLib's CommandContext: the arguments of a running command.
package org.pelreren.ersha.taboolib.common.platform.command

import org.pelreren.ersha.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.taboolib.common.platform.function.getProxyPlayer

class CommandContext<T>(
    /** All arguments typed after the label. */
    val rawArgs: List<String>,
    /** Index in [rawArgs] of the argument of the component that is running (-1 at the command itself). */
    val index: Int,
    /** Values of the dynamic arguments seen so far, by their comment. */
    private val values: Map<String, String>
) {

    /** The argument [offset] places from the current one: 0 is the current argument, -1 the one before. */
    fun argument(offset: Int): String {
        val at = index + offset
        return rawArgs.getOrNull(at) ?: throw IllegalStateException("No command argument at offset $offset")
    }

    /** The value typed for the dynamic argument named [id]. */
    operator fun get(id: String): String {
        return values[id] ?: throw IllegalStateException("No command argument named $id")
    }
}

/** The online player named by the dynamic argument [id]. */
fun CommandContext<*>.player(id: String): ProxyPlayer {
    val name = this[id]
    return getProxyPlayer(name) ?: throw IllegalStateException("Player $name is not online")
}
