/*
 * Fires a dungeon interaction when a player walks on a block inside a configured cuboid, subject
 * to optional permission and level checks. init must run first: it reads the string parameters,
 * resolves the A and B points in the dungeon world and builds the area that condition tests, so
 * condition returns false while no area exists.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.Location
import org.bukkit.block.Block
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.SourcePair
import org.pelreren.ersha.dungeon.utils.to

@AutoRegister
class DungeonPlayerWalkTypeScript : BasicInteractScript() {
    override val interactType: String = "Walk"

    override val description: String = "玩家踩踏时触发(玩家为触发者)"

    override val parameter: List<SourcePair<String, String>> = listOf(
        "location-a" to "A点-方块位置(X,Y,Z)",
        "location-b" to "B点-方块位置,可不填(X,Y,Z)",
        "level" to "等级要求 (默认0)",
        "permission" to "权限要求 none 为无 (默认无)"
    )

    var level = 0
    var permission = "none"
    var a: Location? = null
    var b: Location? = null

    private var cuboidArea: CuboidArea? = null

    override var location: Location? = null

    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        // A non-numeric level such as "abc" falls back to 0, which every player's level meets.
        level = (getParameter("level") as String).toIntOrNull() ?: 0
        permission = getParameter("permission") as String
        a = (this.getParameter("location-a") as String).toLocation(dungeon.dungeonWorld)
        b = (this.getParameter("location-b") as String).toLocation(dungeon.dungeonWorld)
        // Without a B point the area is the single block at A
        cuboidArea = if (b!!.isZero() && !a!!.isZero()) {
            CuboidArea(a!!, a!!)
        } else {
            CuboidArea(a!!, b!!)
        }
        // Only the single-block case exposes A as the script's location; a two-point area leaves
        // it null.
        location = (if (b!!.isZero() && !a!!.isZero()) {
            a
        } else {
            null
        })
        return this
    }

    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        var rs = false
        if (trigger is Player) {
            if (cuboidArea != null) {
                // args[0] is cast to the block being walked on, and its location decides whether
                // the walk falls inside the area.
                rs = cuboidArea?.containsLoc((args[0] as Block).location) ?: false
                if (rs) {
                    // Any permission string containing "none", not only "none" itself, skips the
                    // permission check.
                    if (!permission.contains("none")) {
                        rs = trigger.hasPermission(permission)
                    }
                    if (rs) {
                        rs = trigger.level >= level
                    }
                }
            }
        }
        return rs
    }
}
