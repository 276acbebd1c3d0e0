/*
 * Registers three subcommands on the given component. "accept" and "unaccept" hand off to their
 * own literal builders. "join" takes one argument, and both its tab suggestions and its execution
 * are delegated to separate function objects typed for proxy players.
 */
package org.pelreren.ersha.dungeon.internal.command.sub.team.sub.request

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandBuilder

internal object DungeonRequestRequestClosure : (CommandBuilder.CommandComponent) -> Unit {

    override fun invoke(subCommand: CommandBuilder.CommandComponent) {

        subCommand.literal(
            "accept",
            literal = DungeonRequestRequestClosure1x1
        )

        subCommand.literal(
            "unaccept",
            literal = DungeonRequestRequestClosure1x2
        )

        subCommand.literal(
            "join",
        ) {

            // The argument is required, so "join" is only handled once a value follows it.
            dynamic(optional = false) {

                suggestion<ProxyPlayer>(
                    uncheck = false,
                    function = DungeonRequestRequestClosure1x3x1x1
                )

                execute<ProxyPlayer>(
                    DungeonRequestRequestClosure1x3x1x2
                )

            }

        }

    }

}
