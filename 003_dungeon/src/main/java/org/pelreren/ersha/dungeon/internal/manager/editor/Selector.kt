/*
 * Builds script lines marked @dungeon from in-game locations. It makes a $mob line from a Monster
 * and one location, or a $block line once two corner locations have been picked across calls.
 * Corners are kept per Selector instance until both are set.
 */
package org.pelreren.ersha.dungeon.internal.manager.editor

import org.bukkit.Location
import org.pelreren.ersha.dungeon.utils.StringUtil

class Selector {
    
    private var obstacleLocationData = arrayOf<Location?>(null, null)
    
    companion object {
        
        fun Location.toText() = StringUtil.toText(this)
        
    }
    
    fun toMonster(location: Location, monster: Monster): String {
        return "\$mob{plugin=${monster.plugin};name=${monster.name};location=${location.toText()};amount=${monster.amount};scattered=${monster.scattered}} @dungeon"
    }
    
    /**
     * size picks the corner slot, 0 or 1. For example, size 0 returns null, then size 1 returns
     * the block line and clears both slots.
     */
    fun toObstacleBlockScriptText(obstacleName: String, size: Int, location: Location): String? {
        obstacleLocationData[size] = location
        
        var obstacleBlockScriptText: String? = null
        // Both corners selected: build the script and reset the selection
        if (obstacleLocationData[0] != null && obstacleLocationData[1] != null) {
            obstacleBlockScriptText = "\$block{name=${obstacleName};start=${obstacleLocationData[0]!!.toText()};end=${obstacleLocationData[1]!!.toText()}} @dungeon"
            obstacleLocationData = arrayOf(null, null)
        }
        
        return obstacleBlockScriptText
    }
    
    data class Monster(
        val plugin: String,
        val name: String,
        val amount: Int,
        val scattered: Int
    )
    
}
