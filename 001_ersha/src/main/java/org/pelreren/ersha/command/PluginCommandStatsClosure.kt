/*
 * Builds a stats subcommand for player senders with two paths: an optional category argument
 * suggested from three fixed names, and a bare call with no argument. Both paths cast the sender
 * to a Bukkit Player and call PluginCommand's openStats, passing the typed text only when an
 * argument was given.
 */
package org.pelreren.ersha.command

import org.bukkit.entity.Player
import org.pelreren.ersha.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponent

internal object PluginCommandStatsClosure : (CommandComponent) -> Unit {
    override operator fun invoke(subCommand: CommandComponent) {
        // Optional stats category argument
        subCommand.dynamic(optional = true) {
            suggestion<ProxyPlayer>(uncheck = false) { _, _ ->
                listOf("attack", "defense", "other")
            }
            execute<ProxyPlayer> { sender, context, _ ->
                val args = context.argument(0)
                // with(PluginCommand) puts openStats, an extension on Player, in scope; the typed
                // value goes through as is, even when it is none of the three suggested names.
                with(PluginCommand) { sender.cast<Player>().openStats(args) }
            }
        }
        // No argument given: open the default stats view
        subCommand.execute<ProxyPlayer> { sender, _, _ ->
            with(PluginCommand) { sender.cast<Player>().openStats() }
        }
    }
}
