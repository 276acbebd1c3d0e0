// Stand-in for TabooLib's Kether ScriptContext: who runs a script, and its variables.
package org.pelreren.ersha.taboolib.module.kether

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.function.adaptCommandSender
import org.pelreren.ersha.taboolib.library.kether.QuestContext

class ScriptContext : QuestContext() {

    /** Who the script runs as: `perm`, `player` and `tell` read it. */
    var sender: ProxyCommandSender? = null

    /** The variable [key] of this run, or null. */
    fun <T : Any> get(key: String): T? = rootFrame().variables().get<T>(key).orElse(null)

    fun set(key: String, value: Any?) = rootFrame().variables().set(key, value)
}

/** How a script is run: its sender and the variables it starts with. */
class ScriptOptions private constructor() {

    internal var sender: ProxyCommandSender? = null

    internal val variables = LinkedHashMap<String, Any?>()

    /** The script starts with the variable [key] set to [value]. */
    fun set(key: String, value: Any?) {
        variables[key] = value
    }

    /** The script runs as [sender] (a player or another command sender). */
    fun sender(sender: Any) {
        this.sender = adaptCommandSender(sender)
    }

    companion object {

        fun new(builder: ScriptOptions.() -> Unit): ScriptOptions = ScriptOptions().also(builder)
    }
}
