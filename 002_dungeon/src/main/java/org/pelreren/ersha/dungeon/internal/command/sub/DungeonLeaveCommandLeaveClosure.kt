/*
 * Builds the leave subcommand, which takes no arguments and registers one executor typed to a
 * player sender.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

internal object DungeonLeaveCommandLeaveClosure : Function1<CommandComponent, Unit> {

    override fun invoke(subCommand: CommandComponent) {
        subCommand.execute<ProxyPlayer>(DungeonLeaveCommandLeaveClosure1x1)
    }
}
