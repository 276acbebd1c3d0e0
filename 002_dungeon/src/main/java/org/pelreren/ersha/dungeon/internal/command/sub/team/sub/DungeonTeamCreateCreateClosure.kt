/*
 * Handles the team create subcommand for a player sender. Once the team-command switch and the
 * restriction check pass, it creates a new team for the sender, or sends the "team-repeat" message
 * if the sender already has a team.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.Team
import org.pelreren.ersha.dungeon.internal.command.DungeonCommandRestrict
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

internal object DungeonTeamCreateCreateClosure : Function1<CommandComponent, Unit> {

    override fun invoke(subCommand: CommandComponent) {
        subCommand.execute(ProxyPlayer::class.java) { sender, _, _ ->
            if (!DungeonPlus.pluginManager.teamCommand) return@execute
            if (DungeonCommandRestrict.dungeonTeamOperationRestrict(sender.cast<Player>())) return@execute

            // A null lookup means the sender has no team yet, so a sender never gets a second team
            // from this command.
            if (DungeonPlus.teamManager.getTeam(sender.uniqueId) == null) {
                Team().create(sender.uniqueId)
            } else sendLang(sender, "team-repeat")
        }
    }
}
