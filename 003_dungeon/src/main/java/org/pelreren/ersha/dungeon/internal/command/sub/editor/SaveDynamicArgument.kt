/*
 * Sets up the optional name argument of the save subcommand. Tab suggestions come from
 * DungeonEditCommandSaveClosure1x1x1, and running it saves by name through
 * SaveDungeonByNameExecutor.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.editor

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBuilder

internal object SaveDynamicArgument : Function1<CommandBuilder.CommandComponentDynamic, Unit> {

    override fun invoke(dynamic: CommandBuilder.CommandComponentDynamic) {
        dynamic.suggestion<ProxyCommandSender>(function = DungeonEditCommandSaveClosure1x1x1)
        dynamic.execute<ProxyCommandSender>(SaveDungeonByNameExecutor)
    }

}
