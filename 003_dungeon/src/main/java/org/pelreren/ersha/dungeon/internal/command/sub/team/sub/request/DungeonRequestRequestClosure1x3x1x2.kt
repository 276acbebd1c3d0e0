/*
 * Handles a player asking to join another player's team. A sender with no team resolves the named
 * player, finds that player's team and sends it a request. Otherwise the sender receives
 * team-repeat.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.dungeon.utils.getName
import org.pelreren.ersha.dungeon.utils.getUniqueId
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

internal object DungeonRequestRequestClosure1x3x1x2 : (ProxyPlayer, CommandContext<ProxyPlayer>, String) -> Unit {
    override fun invoke(sender: ProxyPlayer, content: CommandContext<ProxyPlayer>, input: String) {
        var team = DungeonPlus.teamManager.getTeam(sender.uniqueId)
        if (team == null) {
            // The !! throws if the typed name cannot be resolved to a UUID.
            val player = content.argument(0).getUniqueId()!!
            team = DungeonPlus.teamManager.getTeam(player)
            if (team != null) {
                team.request(sender.cast())
            } else {
                // The named player has no team, and their name fills the error message.
                sender.sendLang("team-request-error", player.getName()!!)
            }
        } else {
            sender.sendLang("team-repeat")
        }
    }
}
