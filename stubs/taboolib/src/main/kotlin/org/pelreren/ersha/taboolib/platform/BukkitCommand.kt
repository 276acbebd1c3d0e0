// Stand-in for TabooLib's command runtime: walks the component tree for each typed command.
package org.pelreren.ersha.taboolib.platform

import java.util.logging.Level
import java.util.logging.Logger
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponent
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponentDynamic
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponentLiteral
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandExecutor
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandSuggestion

/**
 * Tab completion is not overridden, so Bukkit's default Command.tabComplete applies and offers the
 * names of matching online players, unlike TabooLib, which completes from the literals and
 * suggestions of the command tree.
 */
internal class BukkitCommand(
    private val pluginName: String,
    private val logger: Logger,
    name: String,
    description: String,
    aliases: List<String>,
    private val root: CommandComponentLiteral
) : Command(name, description, "/$name", aliases) {

    override fun execute(sender: CommandSender, commandLabel: String, args: Array<String>): Boolean {
        CommandRun(pluginName, logger, root, sender, commandLabel, args.toList()).execute()
        return true
    }
}

/**
 * This and the other messages of a run are fixed English texts, and no handler of the command is
 * consulted, unlike TabooLib, where a command can set its own incorrectSender and incorrectCommand
 * handlers.
 */
private const val NO_PERMISSION =
    "§cYou lack the permission this command asks for."

/** One run of a command: the sender, the typed arguments and the dynamic values bound on the way down the tree. */
private class CommandRun(
    private val pluginName: String,
    private val logger: Logger,
    private val root: CommandComponentLiteral,
    private val bukkitSender: CommandSender,
    private val label: String,
    private val args: List<String>
) {

    private val proxy: ProxyCommandSender = BukkitAdapter.adaptCommandSender(bukkitSender)

    private val values = LinkedHashMap<String, String>()

    fun execute() {
        if (!permitted(root)) {
            proxy.sendMessage(NO_PERMISSION)
            return
        }
        var component: CommandComponent = root
        var index = -1
        // A sub-command or argument with nothing below it takes the rest of the words too.
        while (index + 1 < args.size && (component === root || component.children.isNotEmpty())) {
            val next = index + 1
            val arg = args[next]
            val literal = literalFor(component, arg)
            if (literal != null) {
                if (!permitted(literal)) {
                    proxy.sendMessage(NO_PERMISSION)
                    return
                }
                component = literal
            } else {
                val dynamic = component.children.filterIsInstance<CommandComponentDynamic>().firstOrNull { accepts(it, arg, next) }
                if (dynamic == null) {
                    proxy.sendMessage("§cIncorrect command argument: §f$arg§c. Usage: §f${usage(component, next)}")
                    return
                }
                if (!permitted(dynamic)) {
                    proxy.sendMessage(NO_PERMISSION)
                    return
                }
                values[dynamic.comment] = arg
                component = dynamic
            }
            index = next
        }
        val executor = component.executor
        if (executor == null) {
            proxy.sendMessage("§cMissing command argument. Usage: §f${usage(component, args.size)}")
            return
        }
        run(executor, index)
    }

    private fun literalFor(component: CommandComponent, arg: String): CommandComponentLiteral? {
        return component.children.filterIsInstance<CommandComponentLiteral>().firstOrNull { literal ->
            literal.aliases.any { it.equals(arg, ignoreCase = true) }
        }
    }

    private fun permitted(literal: CommandComponentLiteral): Boolean {
        return literal.permission.isEmpty() || proxy.hasPermission(literal.permission)
    }

    private fun permitted(dynamic: CommandComponentDynamic): Boolean {
        return dynamic.permission.isEmpty() || proxy.hasPermission(dynamic.permission)
    }

    /** A strict dynamic argument (suggestion without uncheck) only takes one of its suggested values. */
    private fun accepts(dynamic: CommandComponentDynamic, arg: String, index: Int): Boolean {
        val suggestion = dynamic.suggestion ?: return true
        if (suggestion.uncheck) return true
        val offered = suggest(suggestion, index) ?: return true
        return offered.any { it.equals(arg, ignoreCase = true) }
    }

    private fun <T> suggest(suggestion: CommandSuggestion<T>, index: Int): List<String>? {
        val sender = senderAs(suggestion.type) ?: return null
        return suggestion.function(sender, context(index))
    }

    private fun <T> run(executor: CommandExecutor<T>, index: Int) {
        val sender = senderAs(executor.type)
        if (sender == null) {
            val needsPlayer = ProxyPlayer::class.java.isAssignableFrom(executor.type) || Player::class.java.isAssignableFrom(executor.type)
            proxy.sendMessage(if (needsPlayer) "§cThis command can only be used by a player." else "§cThis command cannot be used by ${proxy.name}.")
            return
        }
        try {
            // The argument is the component's own word and any words after it.
            val argument = if (index < 0) "" else args.subList(index, args.size).joinToString(" ")
            executor.function(sender, context(index), argument)
        } catch (e: Throwable) {
            logger.log(Level.SEVERE, "Command '$label' of $pluginName failed", e)
            proxy.sendMessage("§cThe command failed; the console has the details.")
        }
    }

    /** The sender as [type] asks: the platform-neutral sender or the Bukkit one, or null if neither fits. */
    private fun <T> senderAs(type: Class<T>): T? {
        return when {
            type.isInstance(proxy) -> type.cast(proxy)
            type.isInstance(bukkitSender) -> type.cast(bukkitSender)
            else -> null
        }
    }

    private fun <T> context(index: Int): CommandContext<T> {
        return CommandContext(args, index, LinkedHashMap(values))
    }

    /** "/label typed... <next>" for the component reached after [count] arguments. */
    private fun usage(component: CommandComponent, count: Int): String {
        val next = component.children.map {
            when (it) {
                is CommandComponentLiteral -> it.aliases.first()
                is CommandComponentDynamic -> "<${it.comment}>"
                else -> "?"
            }
        }
        val typed = args.take(count).joinToString(" ")
        return listOf("/$label", typed, if (next.isEmpty()) "" else next.joinToString("|")).filter { it.isNotEmpty() }.joinToString(" ")
    }
}
