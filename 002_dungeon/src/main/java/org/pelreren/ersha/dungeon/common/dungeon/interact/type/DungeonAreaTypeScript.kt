/*
 * Fires an interact trigger once enough players stand inside a named cuboid area of the dungeon.
 * init resolves the area and the threshold from the parameters, and condition counts the area's
 * players, calling trigger for each of them on success.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.to

@AutoRegister
class DungeonAreaTypeScript : BasicInteractScript(false) {

    override val interactType = "Area"

    override val description = "进入地牢区域时触发(区域内的玩家为触发者)"

    override val parameter = listOf(
        "area" to "地牢区域名",
        "player-size" to "区域玩家数量满足时触发 (1)"
    )

    var area: CuboidArea? = null

    var players = 1

    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        // If the dungeon has no area set or the name is unknown, area stays null and condition
        // returns false.
        area = dungeon.dungeonArea?.getDungeonArea(getParameter("area"))
        // A non-numeric player-size such as "two" falls back to 1.
        players = getParameter<String>("player-size").toIntOrNull() ?: 1
        return this
    }

    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        val area = area ?: return false
        // With player-size 2 and three players inside, this returns true and trigger runs three
        // times; with one player it returns false and nothing is triggered.
        return area.players.let {
            // every player inside the area becomes a trigger once the count is reached
            (it.size >= players).also { condition ->
                if (condition) it.forEach { player -> this.trigger(dungeon, player) }
            }
        }
    }
}
