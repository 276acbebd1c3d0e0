/*
 * Checks that each selected player carries a named item stack of at least a given size, and can
 * optionally take that amount away. The players are the leader alone, else the triggering player,
 * else the whole team. The scan records the first matching slot for each player, and the result is
 * "true" only when every selected player matched.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import java.util.UUID
import org.bukkit.Material
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.internal.command.getServerPlayer
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.console

@AutoRegister(registerMessage = false)
class DungeonItemPlaceholder : DungeonPlaceholder {
    override val head: String = "item"

    override val example: String
        get() = "点击前往 WIKI 页面查看"
    override val supportType: Array<ScriptType>
        get() = arrayOf(ScriptType.SYSTEM, ScriptType.DUNGEON, ScriptType.PLAYER, ScriptType.TRIGGER_SELF)
    override val clickOpenUrl: String
        get() = "https://docs.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/item"
    override val plugin: String
        get() = "DungeonPlus"

    override fun onRequest(dungeon: Dungeon, params: Array<String>, trigger: Entity?): String {
        // Parameters: params[0] is the name to match, params[1] the amount (1 when it is not an
        // integer), params[2] the consume flag, params[3] colour filtering (default true) and
        // params[4] leader-only (default false).
        val name = params[0]
        val amount = params[1].toIntOrNull() ?: 1
        val filterColor = (params.getOrNull(3) ?: "true").toBoolean()
        val leader = (params.getOrNull(4) ?: "false").toBoolean()

        val temp = mutableMapOf<UUID, Int>()

        val players = if (leader) {
            // A missing leader returns false at once, without scanning anyone.
            mutableListOf(dungeon.team.leaderPlayer ?: run {
                console().sendMessage("DungeonPlus: 使用 Item 占位符仅检测队长时队长目标不存在(占位符返回 false 状态)")
                return "false"
            })
        } else if (trigger is Player) {
            mutableListOf(trigger)
        } else {
            dungeon.team.getPlayers(PlayerStateType.ALL)
        }

        // Succeeds only if every selected player matched; an empty player list also succeeds
        // because 0 >= 0.
        if (players.count {
                var exist = false

                val contents = it.inventory.contents
                for (i in contents.indices) {
                    val item = contents[i] ?: continue
                    // Empty slots, air and items without a display name are skipped before the
                    // display name is read.
                    if (item.type == Material.AIR || !item.hasItemMeta() || !item.itemMeta.hasDisplayName()) {
                        continue
                    }

                    val dn = item.itemMeta.displayName
                    if ((if (filterColor) dn.filterColor() else dn)
                            .contains(name) && item.amount >= amount
                    ) {
                        // Remembers the slot for consumption; only the first matching stack per
                        // player counts.
                        temp[it.uniqueId] = i

                        exist = true
                        break
                    }
                }

                return@count exist
            } >= players.size) {
            if (params[2].toBoolean()) {
                // Players not found on the server and slots that are now empty are skipped.
                temp.forEach { (id, index) ->
                    val player = id.getServerPlayer() ?: return@forEach
                    val item = player.inventory.getItem(index) ?: return@forEach
                    // Takes only the requested amount from that one stack, which held at least
                    // that many when scanned, so a stack of 5 with amount 2 leaves 3.
                    item.amount = item.amount - amount
                }
            }

            return "true"
        }

        return "false"
    }

}
