/*
 * Fires when the broken block sits at the configured coordinates. init parses the location
 * parameter in the dungeon world, and condition reads the broken block's Location from args[0].
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.to

/**
 * 破坏方块时触发
 */
@AutoRegister
class DungeonBreakTypeScript : BasicInteractScript() {
    override val interactType = "Break"
    override val description = "破坏方块时触发(破坏玩家为触发者)"
    override val parameter = listOf(to("location", "方块位置(X,Y,Z)"))
    
    override var interactParticle = true
    
    // init must set this before condition runs, or the !! calls in condition throw.
    override var location: Location? = null
    
    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        location = getParameter<String>("location").toLocation(dungeon.dungeonWorld)
        return this
    }
    
    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        // 只比较坐标, 不比较世界与朝向
        val broken = args[0] as Location
        // The doubles are compared exactly, so a configured coordinate with a fraction never
        // equals a whole-number block position.
        return broken.x == location!!.x && broken.y == location!!.y && broken.z == location!!.z
    }
}
