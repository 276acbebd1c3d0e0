/*
 * Builds the revive subcommand's argument tree. A bare call goes to an executor typed to a player
 * sender. An optional, permission-gated branch takes three chained arguments, each with its own
 * suggestion function, and only the third level has an executor.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

internal object DungeonReviveCommandReviveClosure : Function1<CommandComponent, Unit> {

    override fun invoke(subCommand: CommandComponent) {
        subCommand.execute<ProxyPlayer>(DungeonReviveCommandReviveClosure1x1)

        // Marked optional so the bare form above still parses, and the dungeon.admin permission
        // gates only this branch.
        subCommand.dynamic(optional = true, permission = "dungeon.admin") {
            suggestion<ProxyCommandSender>(function = DungeonReviveCommandReviveClosure1x2x1)

            dynamic {
                suggestion<ProxyCommandSender>(function = DungeonReviveCommandReviveClosure1x2x2x1)

                dynamic {
                    suggestion<ProxyCommandSender>(function = DungeonReviveCommandReviveClosure1x2x2x2x1)
                    // Typed to any command sender, so this three-argument form is not limited to
                    // players the way the bare form is.
                    execute<ProxyCommandSender>(DungeonReviveCommandReviveClosure1x2x2x2x2)
                }
            }
        }
    }
}
