// Stand-in for TabooLib's command components: a tree of literal words and dynamic arguments with executors.
package org.pelreren.ersha.taboolib.common.platform.command.component

import org.pelreren.ersha.taboolib.common.platform.command.CommandContext

/** What runs when the typed arguments end at a component; [type] is the sender type it asked for. */
class CommandExecutor<T>(val type: Class<T>, val function: (sender: T, context: CommandContext<T>, argument: String) -> Unit)

/** Values offered for a dynamic argument; unless [uncheck], a typed value must be one of them. */
class CommandSuggestion<T>(val type: Class<T>, val uncheck: Boolean, val function: (sender: T, context: CommandContext<T>) -> List<String>?)

abstract class CommandComponent {

    val children = ArrayList<CommandComponent>()

    var executor: CommandExecutor<*>? = null

    /** Adds a dynamic argument named [comment] below this component. */
    fun dynamic(comment: String = "value", optional: Boolean = false, dynamic: CommandComponentDynamic.() -> Unit): CommandComponentDynamic {
        val component = CommandComponentDynamic(comment, optional)
        component.dynamic()
        children += component
        return component
    }

    /** Adds a fixed word (any of [aliases]) below this component, guarded by [permission] when it is not empty. */
    fun literal(vararg aliases: String, permission: String = "", literal: CommandComponentLiteral.() -> Unit): CommandComponentLiteral {
        val component = CommandComponentLiteral(aliases.toList(), permission)
        component.literal()
        children += component
        return component
    }

    /** Runs [function] when the typed arguments end here and the sender is a [T]. */
    inline fun <reified T> execute(noinline function: (sender: T, context: CommandContext<T>, argument: String) -> Unit) {
        executor = CommandExecutor(T::class.java, function)
    }
}

class CommandComponentLiteral(val aliases: List<String>, val permission: String) : CommandComponent()

class CommandComponentDynamic(val comment: String, val optional: Boolean) : CommandComponent() {

    var suggestion: CommandSuggestion<*>? = null

    inline fun <reified T> suggestion(uncheck: Boolean = false, noinline function: (sender: T, context: CommandContext<T>) -> List<String>?) {
        suggestion = CommandSuggestion(T::class.java, uncheck, function)
    }
}
