/*
 * Opens the team interface for the player who ran the team sub command, but only while a plugin
 * setting allows it.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

/**
 * Opens the team interface when the team command is enabled.
 */
@Suppress("UnstableApiUsage")
object DungeonCommandTeamExecute : (ProxyPlayer, CommandContext<ProxyPlayer>, String) -> Unit {

    override fun invoke(sender: ProxyPlayer, context: CommandContext<ProxyPlayer>, argument: String) {
        // When teamCommand is false, the command does nothing and sends no reply.
        if (DungeonPlus.pluginManager.teamCommand) {
            // The cast to a Bukkit Player relies on this executor being registered for ProxyPlayer
            // senders only.
            DungeonPlus.teamManager.interfaceApi.openToPlayer(sender.cast<Player>())
        }
    }

}
