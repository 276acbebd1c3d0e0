// Stand-in for TabooLib's command builders: the component tree (older CommandBuilder names), mainCommand { } and subCommand { } bodies.
package org.pelreren.ersha.taboolib.common.platform.command

import org.pelreren.ersha.taboolib.common.platform.command.component.CommandBase
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponent
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponentDynamic
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponentLiteral

/** The older home of the command components; the newer package command.component names the same classes. */
object CommandBuilder {

    /** What runs when the typed arguments end at a component; [type] is the sender type it asked for. */
    class CommandExecutor<T>(val type: Class<T>, val function: (sender: T, context: CommandContext<T>, argument: String) -> Unit)

    /** Values offered for a dynamic argument; unless [uncheck], a typed value must be one of them. */
    class CommandSuggestion<T>(val type: Class<T>, val uncheck: Boolean, val function: (sender: T, context: CommandContext<T>) -> List<String>?)

    abstract class CommandComponent {

        val children = ArrayList<CommandComponent>()

        var executor: CommandExecutor<*>? = null

        /**
         * Adds a dynamic argument named [comment] below this component; when [permission] is not empty, only
         * senders that have it may give the argument.
         */
        fun dynamic(
            comment: String = "value",
            optional: Boolean = false,
            permission: String = "",
            dynamic: CommandComponentDynamic.() -> Unit
        ): CommandComponentDynamic {
            val component = CommandComponentDynamic(comment, optional, permission)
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

        /**
         * Runs [function] when the typed words end here and the sender is a [T]. A component with nothing below
         * it also takes any further words: the argument given to [function] is its own word and those words.
         */
        inline fun <reified T> execute(noinline function: (sender: T, context: CommandContext<T>, argument: String) -> Unit) {
            execute(T::class.java, function)
        }

        fun <T> execute(type: Class<T>, function: (sender: T, context: CommandContext<T>, argument: String) -> Unit) {
            executor = CommandExecutor(type, function)
        }
    }

    /** The command itself: the root of its tree. */
    class CommandBase(aliases: List<String>, permission: String) : CommandComponentLiteral(aliases, permission)

    open class CommandComponentLiteral(val aliases: List<String>, val permission: String) : CommandComponent()

    class CommandComponentDynamic(val comment: String, val optional: Boolean, val permission: String) : CommandComponent() {

        var suggestion: CommandSuggestion<*>? = null

        inline fun <reified T> suggestion(uncheck: Boolean = false, noinline function: (sender: T, context: CommandContext<T>) -> List<String>?) {
            suggestion(T::class.java, uncheck, function)
        }

        fun <T> suggestion(type: Class<T>, uncheck: Boolean, function: (sender: T, context: CommandContext<T>) -> List<String>?) {
            suggestion = CommandSuggestion(type, uncheck, function)
        }
    }
}

/** The body of the command itself (what runs for `/<command>` and its direct arguments). */
class SimpleCommandMain(val func: CommandBase.() -> Unit)

/** The body of one sub-command. */
class SimpleCommandBody(val func: CommandComponent.() -> Unit)

fun mainCommand(func: CommandBase.() -> Unit): SimpleCommandMain = SimpleCommandMain(func)

fun subCommand(func: CommandComponent.() -> Unit): SimpleCommandBody = SimpleCommandBody(func)
