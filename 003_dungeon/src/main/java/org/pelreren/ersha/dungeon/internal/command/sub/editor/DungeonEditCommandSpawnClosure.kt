/*
 * Wires the spawn subcommand straight to SpawnExecutor, with no arguments, for player senders
 * only.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBuilder

internal object DungeonEditCommandSpawnClosure : Function1<CommandBuilder.CommandComponent, Unit> {

    override fun invoke(subCommand: CommandBuilder.CommandComponent) {
        subCommand.execute<ProxyPlayer>(SpawnExecutor)
    }

}
