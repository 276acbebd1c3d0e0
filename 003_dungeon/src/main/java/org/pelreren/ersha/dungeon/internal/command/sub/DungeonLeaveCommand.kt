/*
 * Handles /dungeon leave for a player. It looks up the dungeon the player's entity is in and
 * refuses once the game's end flag is set. Otherwise a team leader ends the whole dungeon, and any
 * other member leaves alone.
 */
package org.pelreren.ersha.dungeon.internal.command.sub

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.api.event.dungeon.enums.EndType
import org.pelreren.ersha.dungeon.taboolib.common.platform.ProxyPlayer
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.SimpleCommandBody
import org.pelreren.ersha.dungeon.taboolib.common.platform.command.subCommand
import org.pelreren.ersha.dungeon.utils.lang.proxy.sendLang

object DungeonLeaveCommand {

    val leave: SimpleCommandBody = subCommand {
        execute<ProxyPlayer> { sender, _, _ ->
            val dungeon = DungeonPlus.dungeonManager.getDungeon(sender.cast<Entity>())
            if (dungeon != null) {
                val data = dungeon.dungeonMeta.data
                // computeIfAbsent stores false under "dungeon-is-end" when the key is missing, so
                // after this call the flag always exists in the meta data.
                val isEnd = data.computeIfAbsent("dungeon-is-end") { false } as Boolean
                if (isEnd) sender.sendLang("dungeon.game.settlement")
                else {
                    // Assumes a player inside a dungeon belongs to a team; the !! throws if
                    // getTeam returns null.
                    val team = DungeonPlus.teamManager.getTeam(sender.uniqueId)!!
                    // A leader leaving ends the dungeon for everyone with EndType.LEADER_LEAVE; a
                    // non-leader is only removed through dungeon.leave.
                    if (team.leader == sender.uniqueId) {
                        dungeon.end(false, EndType.LEADER_LEAVE)
                    } else {
                        dungeon.leave(sender.cast<Player>())
                    }
                }
            } else {
                sender.sendLang("command.dungeon-operation")
            }
        }
    }

}
