// Stand-in for TabooLib's Kether runtime context: frames that run parsed actions, and the script's variables.
package org.pelreren.ersha.taboolib.library.kether

import java.util.Optional
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

/** One run of a script: its variables and its root frame. */
open class QuestContext {

    private val variables = VarTable()

    private val root = Frame(this, null)

    fun rootFrame(): Frame = root

    /** Runs one parsed action within a script run. */
    class Frame internal constructor(private val context: QuestContext, private val action: ParsedAction<*>?) {

        fun context(): QuestContext = context

        /** A frame that runs [action] in the same script run. */
        fun newFrame(action: ParsedAction<*>): Frame = Frame(context, action)

        fun variables(): VarTable = context.variables

        /** Runs this frame's action; the root frame has none and gives null. */
        @Suppress("UNCHECKED_CAST")
        fun <T> run(): CompletableFuture<T> {
            val action = action ?: return CompletableFuture.completedFuture(null)
            return action.action.run(this) as CompletableFuture<T>
        }
    }

    /** The variables of a script run, by name. */
    class VarTable {

        private val values = ConcurrentHashMap<String, Any>()

        @Suppress("UNCHECKED_CAST")
        fun <T : Any> get(name: String): Optional<T> = Optional.ofNullable(values[name] as T?)

        /** Sets [name] to [value]; null removes it. */
        fun set(name: String, value: Any?) {
            if (value == null) values.remove(name) else values[name] = value
        }
    }
}
