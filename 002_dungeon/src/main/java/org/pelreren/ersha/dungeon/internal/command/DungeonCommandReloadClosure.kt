/*
 * Gives the reload sub command its executor, open to any ProxyCommandSender, console included.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

/**
 * Body of the reload sub command.
 */
@Suppress("UnstableApiUsage")
object DungeonCommandReloadClosure : (CommandComponent) -> Unit {

    override fun invoke(subCommand: CommandComponent) {
        // The handler is a shared Kotlin object.
        subCommand.execute<ProxyCommandSender>(DungeonCommandReloadClosure1x1)
    }

}
