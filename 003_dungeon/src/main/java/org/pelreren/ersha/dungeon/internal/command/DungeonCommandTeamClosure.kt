/*
 * Builds the team subcommand: when a player runs it, a TeamOperationBook is built for that player
 * and opened.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.internal.command.sub.user.team.TeamOperationBook
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBuilder

internal object DungeonCommandTeamClosure : (CommandBuilder.CommandComponent) -> Unit {
    override fun invoke(subCommand: CommandBuilder.CommandComponent) {
        // The executor is typed to ProxyPlayer, so the sender is cast to a Bukkit Player for the
        // book builder.
        subCommand.execute<ProxyPlayer> { sender, _, _ ->
            TeamOperationBook.builder(sender.cast<Player>()).open()
        }

    }
}
