/*
 * Answers area placeholders, where params[1] names an area and params[0] picks the metric; it
 * returns the area's player count or living-entity count as text.
 */
package org.pelreren.ersha.dungeon.internal.dungeon.placeholder

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.placeholder.DungeonPlaceholder
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

@AutoRegister(registerMessage = false)
class DungeonAreaPlaceholder : DungeonPlaceholder {

    override val head: String = "area"

    override val example: String
        get() = "点击前往 WIKI 页面查看"
    override val clickOpenUrl: String
        get() = "https://docs.example/dungeonplus/di-lao/di-lao-zhan-wei-fu/area"
    override val plugin: String
        get() = "DungeonPlus"

    override fun onRequest(dungeon: Dungeon, params: Array<String>, trigger: Entity?): String? {
        val area = params[1]
        // An unknown area, or a dungeon with no area data, yields a not-found message string
        // rather than null.
        val dungeonArea = dungeon.dungeonArea?.getDungeonArea(area) ?: return "区域不存在"

        // Metrics other than player-size and monster-size return null.
        return when (params[0]) {
            "player-size" -> dungeonArea.players.size.toString()
            "monster-size" -> {
                // An optional third parameter counts only entities whose name contains it, so
                // monster-size, boss, Zombie counts only the names in area boss that contain
                // Zombie.
                val nameFilter = params.getOrNull(2)

                val monsters = dungeonArea.livingEntities
                if (nameFilter != null) {
                    monsters.filter { it.name.contains(nameFilter) }.size.toString()
                } else {
                    monsters.size.toString()
                }
            }

            else -> null
        }
    }
}
