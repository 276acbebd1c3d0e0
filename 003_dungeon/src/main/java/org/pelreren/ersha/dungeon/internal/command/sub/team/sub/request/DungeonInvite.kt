/*
 * Handles the player-only team invite subcommand. With no argument it opens a player list whose
 * entries fill in the invite command with a name. With a name it sends a team invite to that
 * online player. Both paths stop without a message when team commands are off or the restriction
 * check blocks the sender.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.bukkit.Bukkit
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.internal.command.sub.user.UserInterface
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.onlinePlayers
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

object DungeonInvite {

    val invite: SimpleCommandBody = subCommand {
        execute<ProxyPlayer> { sender, _, _ ->
            if (!DungeonPlus.pluginManager.teamCommand) return@execute
            if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) {
                return@execute
            }
            // A sender who is not in any team gets the "team-error" message instead of the player
            // list.
            DungeonPlus.teamManager.getTeam(sender.uniqueId)
                ?.let { UserInterface.players(sender.cast(), "/dungeon-team invite <player.name>").sendTo(sender) }
                ?: sender.sendLang("team-error")
        }
        dynamic {
            // Tab completion offers the names of all online players.
            suggestion<ProxyPlayer>(uncheck = false) { _, _ -> onlinePlayers().map { player -> player.name } }
            execute<ProxyPlayer> { sender, content, _ ->
                if (!DungeonPlus.pluginManager.teamCommand) return@execute
                if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) {
                    return@execute
                }
                // An unknown or offline name ends the command silently, and unlike the bare
                // command, a sender with no team gets no message here.
                DungeonPlus.teamManager.getTeam(sender.uniqueId)
                    ?.invite(Bukkit.getPlayer(content.argument(0)) ?: return@execute, sender.cast())
            }
        }
    }

}
