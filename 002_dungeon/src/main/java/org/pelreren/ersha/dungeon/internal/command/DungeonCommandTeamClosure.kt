package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

/**
 * Body of the team sub command, usable by players only.
 */
@Suppress("UnstableApiUsage")
object DungeonCommandTeamClosure : (CommandComponent) -> Unit {

    override fun invoke(subCommand: CommandComponent) {
        // Typed as ProxyPlayer, so only players reach the handler and the cast to Player below
        // holds.
        subCommand.execute<ProxyPlayer>(DungeonCommandTeamExecute)
    }

}
