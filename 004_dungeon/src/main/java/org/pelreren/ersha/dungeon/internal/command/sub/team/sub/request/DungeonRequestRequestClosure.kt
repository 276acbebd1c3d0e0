/*
 * Registers three literal child commands, accept, unaccept and join, on the given command
 * component, and hands each one to its own handler object.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

internal object DungeonRequestRequestClosure : (CommandComponent) -> Unit {

    override fun invoke(subCommand: CommandComponent) {
        subCommand.apply {
            literal("accept", literal = DungeonRequestRequestClosure1x1)
            literal("unaccept", literal = DungeonRequestRequestClosure1x2)
            literal("join", literal = DungeonRequestRequestClosure1x3)
        }
    }

}
