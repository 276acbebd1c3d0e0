/*
 * Defines the "Break" interaction. init resolves the configured block position in the dungeon
 * world and registers it with the dungeon content as a restore block. condition then accepts a
 * break event only when its location has exactly those coordinates.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.to

@AutoRegister
class DungeonBreakTypeScript : BasicInteractScript() {
    override val interactType = "Break"
    override val description = "破坏方块时触发(破坏玩家为触发者)"
    override val parameter = listOf(
        "location" to "方块位置(X,Y,Z)"
    )
    override var interactParticle: Boolean = true
    override var location: Location? = null


    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        location = (getParameter("location") as String).toLocation(dungeon.dungeonWorld)
        // The !! relies on toLocation having just returned a position. The same position is what
        // condition later compares against.
        dungeon.dungeonContent.addRestoreBlock(location!!)
        return this
    }


    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        // args[0] must be the broken block's Location. Only x, y and z are compared, not the
        // world, and init must have run first or the !! below throws.
        val location = args[0] as Location
        return location.x == this.location!!.x
                && location.y == this.location!!.y
                && location.z == this.location!!.z
    }

}
