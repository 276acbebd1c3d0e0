/*
 * Contract for scripts run against one player; script has an empty default body, so implementers
 * must supply only key and condition.
 */
package org.pelreren.ersha.dungeon.common.api.component.script

import org.bukkit.entity.Player
import org.pelreren.ersha.dungeon.common.api.component.DungeonComponent

interface PlayerActionScript :
    DungeonComponent {

    val key: String

    // 对玩家执行脚本
    fun script(player: Player, parameter: Map<String, String>, value: Array<Any>) {
    }

    /**
     * 判断玩家是否满足条件
     */
    fun condition(player: Player, parameter: Map<String, String>, value: Array<Any>): Boolean

}
