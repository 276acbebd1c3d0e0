/*
 * Defines the create subcommand, which only players can run. It starts a new Team keyed to the
 * sender's unique id, but only after team commands are enabled and the restriction check passes.
 * If the sender already belongs to a team, it sends team-repeat instead.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

object DungeonTeamCreate {

    val create = subCommand {
        execute<ProxyPlayer> { sender, _, _ ->
            if (!DungeonPlus.pluginManager.teamCommand) return@execute
            // A true result from the restriction check blocks the command, which then stops
            // without sending a message.
            if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast())) {
                return@execute
            }
            // A null result from getTeam means the sender is in no team, so it is safe to create
            // one.
            if (DungeonPlus.teamManager.getTeam(sender.uniqueId) == null) {
                Team().create(sender.uniqueId)
            } else {
                sender.sendLang("team-repeat")
            }
        }
    }

}
