/*
 * Tab completion for the import command. It returns the names of every entry directly inside the
 * map folder, directories included, or null when listFiles fails.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

internal object DungeonCommandImportClosure1x1x1 : (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> List<String>? {

    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>): List<String>? {
        return DungeonCommand.map.listFiles()?.map { it.name }
    }

}
