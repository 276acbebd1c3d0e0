/*
 * Builds the script subcommand's argument tree: two required arguments, then an optional third,
 * each with its own suggestion function.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.component.CommandComponent

internal object DungeonScriptCommandScriptClosure : Function1<CommandComponent, Unit> {

    override fun invoke(subCommand: CommandComponent) {
        subCommand.dynamic {
            suggestion<ProxyCommandSender>(function = DungeonScriptCommandScriptClosure1x1x1)

            dynamic {
                suggestion<ProxyCommandSender>(function = DungeonScriptCommandScriptClosure1x1x2x1)
                // The two-argument form is typed to a player sender, while the three-argument form
                // below accepts any sender.
                execute<ProxyPlayer>(DungeonScriptCommandScriptClosure1x1x2x2)

                // Optional, so a call that stops after two arguments still reaches the executor
                // above.
                dynamic(optional = true) {
                    suggestion<ProxyCommandSender>(function = DungeonScriptCommandScriptClosure1x1x2x3x1)
                    execute<ProxyCommandSender>(DungeonScriptCommandScriptClosure1x1x2x3x2)
                }
            }
        }
    }
}
