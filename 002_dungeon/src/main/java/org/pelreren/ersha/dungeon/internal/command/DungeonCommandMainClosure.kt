/*
 * Gives the main command its only executor, typed to ProxyCommandSender so that both console and
 * players reach it.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandBase

/**
 * Body of the main command.
 */
@Suppress("UnstableApiUsage")
object DungeonCommandMainClosure : (CommandBase) -> Unit {

    override fun invoke(mainCommand: CommandBase) {
        // The handler is a Kotlin object, shared by every call.
        mainCommand.execute<ProxyCommandSender>(DungeonCommandMainClosure1x1)
    }

}
