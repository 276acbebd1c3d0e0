/*
 * Checks whether dungeon players carry a named item stack of a given size, answering "true" only
 * when all of them do, and can then take that amount away. The filter pass stores the slot of each
 * player's match in temp, and the removal pass reads those slots back.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import org.bukkit.Material
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.command.getServerPlayer
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import java.util.UUID

@AutoRegister(registerMessage = false)
class DungeonItemPlaceholder : DungeonPlaceholder {
    override val head: String
        get() = "item"
    override val example: String
        get() = "点击前往 WIKI 页面查看"
    override val clickOpenUrl: String
        get() = "https://wiki.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/item"
    override val supportType: Array<ScriptType>
        get() = arrayOf(ScriptType.SYSTEM, ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    override val plugin: String
        get() = "DungeonPlus"

    override fun onRequest(dungeon: Dungeon, params: Array<String>, trigger: Entity?): String {
        val itemName: String = params[0]
        // params[1] falls back to 1 when it isn't an integer.
        val amount: Int = params[1].toIntOrNull() ?: 1

        // player uuid -> slot of the first matching item
        val temp = mutableMapOf<UUID, Int>()

        // A Player trigger checks only that player; any other trigger, or null, checks the whole
        // team.
        val players = when (trigger) {
            is Player -> mutableListOf(trigger)
            else -> dungeon.team.getPlayers(PlayerStateType.ALL)
        }
        val matchedPlayers = players.filter { player ->
            val contents = player.inventory.contents
            // One stack must reach the amount on its own, so two stacks of 2 fail a request for 3.
            val index = contents.indices.firstOrNull { index ->
                val item = contents[index] ?: return@firstOrNull false
                item.type != Material.AIR
                        && item.hasItemMeta()
                        && item.itemMeta.hasDisplayName()
                        && filterColor(item.itemMeta.displayName).contains(itemName)
                        && item.amount >= amount
            } ?: return@filter false
            temp[player.uniqueId] = index
            return@filter true
        }

        // An empty player list also yields "true", since zero matches equals zero players.
        return if (matchedPlayers.size >= players.size) {
            // Removal happens only when params[2] reads "true" in any letter case.
            if (params[2].toBoolean()) {
                temp.forEach { (uuid, slot) ->
                    val player = uuid.getServerPlayer() ?: return@forEach
                    val inventory = player.inventory
                    val item = inventory.getItem(slot) ?: return@forEach
                    // A stack of 5 with amount 3 keeps 2; players no longer found by UUID are
                    // skipped.
                    item.amount = item.amount - amount
                }
            }

            "true"
        } else {
            "false"
        }
    }
}
