/*
 * Fires an interaction once enough players stand inside a named cuboid area of the dungeon. init
 * looks up the area by name and reads the player threshold, and condition compares the area's
 * current player count against it. On success it calls trigger once for every player in the area.
 */
package org.pelreren.ersha.dungeon.common.dungeon.interact.type

import org.bukkit.entity.Entity
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.interact.BasicInteractScript
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.utils.to

/**
 * 进入地牢区域时触发
 */
@AutoRegister
class DungeonAreaTypeScript : BasicInteractScript(false) {
    override val interactType = "Area"
    override val description = "进入地牢区域时触发(区域内的玩家为触发者)"
    override val parameter = listOf(
        to("area", "地牢区域名"),
        to("player-size", "区域玩家数量满足时触发")
    )
    
    // Stays null when the dungeon has no dungeonArea or the name lookup yields null, and condition
    // then returns false.
    var area: CuboidArea? = null
    var players = 0
    
    override fun init(dungeon: Dungeon, trigger: Entity?): BasicInteractScript {
        area = dungeon.dungeonArea?.getDungeonArea(getParameter("area"))
        
        // A missing or non-numeric count such as "abc" falls back to 1.
        players = getParameter<String>("player-size").toIntOrNull() ?: 1
        
        return this
    }
    
    override fun condition(dungeon: Dungeon, trigger: Entity?, args: Array<Any>): Boolean {
        if (area == null) return false
        
        val areaPlayers = area!!.players
        // This is a threshold check: with players = 3, two players in the area give false.
        val anyPlayerInArea = areaPlayers.size >= players
        
        if (anyPlayerInArea) areaPlayers.forEach {
            this.trigger(dungeon, it)
        }
        
        return anyPlayerInArea
    }
}
