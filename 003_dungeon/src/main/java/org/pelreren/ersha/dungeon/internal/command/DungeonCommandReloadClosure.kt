/*
 * Builds the reload subcommand: when the framework calls it with the subcommand's component, it
 * attaches DungeonCommandReloadClosure1x1 as the executor for any sender.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBuilder

internal object DungeonCommandReloadClosure : (CommandBuilder.CommandComponent) -> Unit {
    override fun invoke(subCommand: CommandBuilder.CommandComponent) {
        subCommand.execute<ProxyCommandSender>(DungeonCommandReloadClosure1x1)
    }
}
