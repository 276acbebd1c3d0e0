/*
 * Attaches one required dynamic argument to the given subcommand component, handing its tab
 * suggestions to PluginCommandSourceClosure1x1x1 and its execution to
 * PluginCommandSourceClosure1x1x2.
 */
package org.pelreren.ersha.command

import org.pelreren.ersha.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.taboolib.common.platform.command.component.CommandComponent

internal object PluginCommandSourceClosure : (CommandComponent) -> Unit {
    override operator fun invoke(subCommand: CommandComponent) {
        subCommand.dynamic(optional = false) {
            suggestion<ProxyCommandSender>(uncheck = false, PluginCommandSourceClosure1x1x1)
            execute<ProxyCommandSender>(PluginCommandSourceClosure1x1x2)
        }
    }
}
