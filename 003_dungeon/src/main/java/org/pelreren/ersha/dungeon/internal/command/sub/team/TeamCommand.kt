/*
 * Registers the player-facing dungeon-team command, also reachable through four aliases and open
 * to every player by default. Each @CommandBody property exposes a prebuilt subCommand value that
 * lives in its own object. TeamCommand only wires the subcommands together, while the enabled
 * check, the restriction check and the team logic stay inside each subcommand.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team

import org.pelreren.ersha.dungeon.internal.command.sub.team.sub.DungeonTeamCreate
import org.pelreren.ersha.dungeon.internal.command.sub.team.sub.DungeonTeamDisband
import org.pelreren.ersha.dungeon.internal.command.sub.team.sub.DungeonTeamKick
import org.pelreren.ersha.dungeon.internal.command.sub.team.sub.DungeonTeamQuit
import org.pelreren.ersha.dungeon.internal.command.sub.team.sub.DungeonTeamTransfer
import org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request.DungeonInvite
import org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request.DungeonRequest
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandHeader
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.PermissionDefault

/**
 * Because permissionDefault is TRUE, players can run the command without being given a permission
 * node.
 */
@CommandHeader(
    name = "dungeon-team",
    aliases = ["team", "dt", "d-group", "d-team"],
    description = "地牢队伍操作",
    permissionDefault = PermissionDefault.TRUE
)
object TeamCommand {

    /**
     * Under TabooLib's convention, the property name becomes the subcommand label, so renaming a
     * property changes what players type.
     */
    @CommandBody
    val create = DungeonTeamCreate.create

    @CommandBody
    val disband = DungeonTeamDisband.disband

    @CommandBody
    val quit = DungeonTeamQuit.quit

    @CommandBody
    val kick = DungeonTeamKick.kick

    @CommandBody
    val transfer = DungeonTeamTransfer.transfer

    @CommandBody
    val request = DungeonRequest.request

    @CommandBody
    val invite = DungeonInvite.invite

}
