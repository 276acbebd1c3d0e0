/*
 * Wires up the save subcommand. With the optional dynamic argument it saves a dungeon by name;
 * used bare, it runs SaveCurrentDungeonExecutor for the calling player.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBuilder

internal object DungeonEditCommandSaveClosure : Function1<CommandBuilder.CommandComponent, Unit> {

    override fun invoke(subCommand: CommandBuilder.CommandComponent) {
        // optional dungeon name; without it the player's current dungeon is saved
        subCommand.dynamic(optional = true, dynamic = SaveDynamicArgument)
        // The bare form is registered only for player senders, because the executor casts the
        // sender to a Bukkit Player.
        subCommand.execute<ProxyPlayer>(
            SaveCurrentDungeonExecutor
        )
    }

}
