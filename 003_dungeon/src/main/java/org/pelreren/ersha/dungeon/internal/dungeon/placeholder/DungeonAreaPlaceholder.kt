/*
 * Answers placeholders under the head "area" with a count for one named dungeon area. params[0]
 * picks either the players in the area or its living events, and params[1] names the area.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister(registerMessage = false)
class DungeonAreaPlaceholder : DungeonPlaceholder {

    override val head = "area"

    override val example: String
        get() = "点击前往 WIKI 页面查看"

    override fun onRequest(dungeon: Dungeon, params: Array<out String>, trigger: Entity?): String? {
        // Requests need at least two parameters, because params[1] is read before the sub-key is
        // matched.
        val id = params[1]
        // A dungeon with no area data, or an unknown area id, falls back to "0" for both counts;
        // an unrecognised sub-key returns null.
        return when (params[0]) {
            "player-size" -> dungeon.dungeonArea?.getDungeonArea(id)?.players?.size?.toString() ?: "0"
            "monster-size" -> dungeon.dungeonArea?.getDungeonArea(id)?.livingEvents?.size?.toString() ?: "0"
            else -> null
        }
    }

    override val plugin = "DungeonPlus"
    override fun getClickOpenUrl() = "https://docs.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/area"

}
