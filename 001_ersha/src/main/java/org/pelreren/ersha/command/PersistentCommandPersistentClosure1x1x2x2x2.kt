/*
 * Sets up one dynamic argument of a command: it supplies completions, accepts an optional trailing
 * "save" value, and runs PersistentCommand.addPersistent whether or not that value is given.
 */
package org.pelreren.ersha.command

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponentDynamic

internal object PersistentCommandPersistentClosure1x1x2x2x2 : (CommandComponentDynamic) -> Unit {
    override fun invoke(component: CommandComponentDynamic) {
        component.suggestion<ProxyCommandSender>(true, PersistentCommandPersistentClosure1x1x2x2x2x1)
        // optional trailing argument choosing whether the source is stored in the database
        component.dynamic("save", true) {
            // Because uncheck is true, input outside this list is still accepted; the first entry
            // serves as a hint.
            suggestion<ProxyCommandSender>(uncheck = true) { _, _ ->
                listOf("是否储存至数据库(默认TRUE)", "true", "false")
            }
            execute<ProxyCommandSender> { sender, context, _ ->
                PersistentCommand.addPersistent(sender, context)
            }
        }
        // Lets the command run with no "save" value given.
        component.execute<ProxyCommandSender> { sender, context, _ ->
            PersistentCommand.addPersistent(sender, context)
        }
    }
}
