/*
 * Handles a player leaving their dungeon. It finds the sender's dungeon and refuses once the
 * dungeon is flagged as ended. If the team leader leaves, the whole dungeon ends; any other member
 * is removed on their own.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.CommandContext
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

internal object DungeonLeaveCommandLeaveClosure1x1 : (ProxyPlayer, CommandContext<ProxyPlayer>, String) -> Unit {
    override fun invoke(sender: ProxyPlayer, context: CommandContext<ProxyPlayer>, argument: String) {
        val player = sender.cast<Player>()
        val dungeon = DungeonPlus.dungeonManager.getDungeon(player)
        if (dungeon != null) {
            // computeIfAbsent stores the closure's default under "dungeon-is-end" on first lookup,
            // so the key is present in the data from then on.
            val endState: Boolean = dungeon.dungeonMeta.data.computeIfAbsent("dungeon-is-end", DungeonLeaveCommandLeaveInvokeInlinedGetOrDefaultClosure1x1x1()) as Boolean
            if (endState) {
                sender.sendLang("dungeon.game.settlement")
            } else {
                val team = dungeon.team
                // The leader check decides between ending the dungeon for everyone and a single
                // leave.
                if (team.leader == sender.uniqueId) {
                    dungeon.end(false, EndType.LEADER_LEAVE)
                } else {
                    dungeon.leave(player)
                }
            }
        } else sender.sendLang("command.dungeon-operation")
    }
}
