/*
 * Builds a four-level argument tree under a given command component, nesting each dynamic argument
 * inside the previous one and attaching tab suggestions at every level. Behaviour lives in
 * separate singleton objects passed in as suggestion and executor functions.
 */
package org.pelreren.ersha.command

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponent

internal object PersistentCommandPersistentClosure : (CommandComponent) -> Unit {

    // Argument chain: player -> source -> attribute -> time
    override fun invoke(subCommand: CommandComponent) {
        subCommand.dynamic("player") {
            // Only this level calls suggestion without the leading true argument; the three deeper
            // levels pass true.
            suggestion<ProxyCommandSender>(function = PersistentCommandPersistentClosure1x1x1)
            dynamic("source") {
                suggestion<ProxyCommandSender>(true, PersistentCommandPersistentClosure1x1x2x1)
                dynamic("attribute") {
                    suggestion<ProxyCommandSender>(true, PersistentCommandPersistentClosure1x1x2x2x1)
                    dynamic("time") {
                        suggestion<ProxyCommandSender>(true, PersistentCommandPersistentClosure1x1x2x2x2x1)
                        // The executor is attached only at the deepest node, so it runs only when
                        // all four arguments are given.
                        execute<ProxyCommandSender>(PersistentCommandPersistentClosure1x1x2x2x2x2)
                    }
                }
            }
        }
    }

}
