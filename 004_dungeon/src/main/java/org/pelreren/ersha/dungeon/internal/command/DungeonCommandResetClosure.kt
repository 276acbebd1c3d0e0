/*
 * Sets up a command component with one dynamic "player" argument and hands its completions and its
 * execution to two separate function objects.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

internal object DungeonCommandResetClosure : (CommandComponent) -> Unit {
    override fun invoke(subCommand: CommandComponent) {
        subCommand.dynamic("player") {
            // The false flag makes the suggestion checked, so a name outside the suggested values
            // is rejected.
            suggestion(ProxyCommandSender::class.java, false, DungeonCommandResetClosure1x1x1)
            execute(ProxyCommandSender::class.java, DungeonCommandResetClosure1x1x2)
        }
    }
}
