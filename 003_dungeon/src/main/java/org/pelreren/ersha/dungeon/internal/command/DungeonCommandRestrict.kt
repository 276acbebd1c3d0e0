/*
 * Holds two world checks that gate player actions. Each one asks the dungeon manager about the
 * player's world and messages the player when the check goes against them.
 */
package org.pelreren.ersha.dungeon.internal.command

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.utils.lang.bukkit.sendLang

object DungeonCommandRestrict {
    /**
     * True means the player is in a dungeon world and the team action is refused; the warning is
     * sent in that case only.
     */
    fun dungeonTeamOperationRestrict(player: Player): Boolean {
        val dungeonWorld = DungeonPlus.dungeonManager.isDungeonWorld(player)
        if (dungeonWorld) {
            player.sendLang("dungeon.game.team-operation")
        }
        return dungeonWorld
    }

    /**
     * The reverse of the team check: true means the player is in an edit world and may go on,
     * while false sends the edit-mode message.
     */
    fun editDungeonOperationRestrict(player: Player): Boolean {
        val dungeonEditWorld = DungeonPlus.dungeonManager.isDungeonEditWorld(player)
        if (dungeonEditWorld.not()) {
            player.sendLang("command.edit.mode")
        }
        return dungeonEditWorld
    }
}
