/*
 * Runs the import command. It takes the typed "name" argument and passes it to the map manager's
 * import, along with the sender cast to a Bukkit CommandSender so results can be reported back.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.bukkit.command.CommandSender
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext

internal object DungeonCommandImportClosure1x1x2 : (ProxyCommandSender, CommandContext<ProxyCommandSender>, String) -> Unit {

    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, action: String) {
        // Holds the raw text the sender typed for the argument declared as "name".
        val mapName = context["name"]
        DungeonPlus.mapManager.import(mapName, sender.cast<CommandSender>())
    }

}
