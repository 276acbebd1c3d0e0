/*
 * Runs the reset command. It resolves the "player" argument to a player, clears that player's
 * dungeon data by UUID, and confirms the reset to the sender by name.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyCommandSender
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.player

internal object DungeonCommandResetClosure1x1x2 : (ProxyCommandSender, CommandContext<ProxyCommandSender>, String) -> Unit {

    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>, action: String) {
        val target = context.player("player")
        // The reset is keyed by UUID, not by name, so the data is cleared even if the player's
        // name changes later.
        DungeonPlus.dungeonManager.resetPlayerDungeon(target.uniqueId)
        sender.sendMessage("§b成功重置 ${target.name} 玩家地牢数据")
    }

}
