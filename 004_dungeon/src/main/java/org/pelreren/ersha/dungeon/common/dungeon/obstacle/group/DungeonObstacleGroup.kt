/*
 * Holds a group's two script lists, read from a map keyed "obstacle-block" and "action-script".
 * Restoring recreates blocks in the cuboid areas the dungeon content stores under this group's id.
 * Deleting hands the obstacle-block list, and optionally the action-script list, to the action
 * script manager.
 */
package org.pelreren.ersha.dungeon.common.dungeon.obstacle.group

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.common.area.type.AreaBlockOperationType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

/**
 * id，该单元的id
 * 形式
 * - id:
 *   - obstacle-block:
 *     - obstacle-block
 *   - action-script:
 *     - action-script
 * */
class DungeonObstacleGroup(val id: String, data: Map<String, List<String>>) {
    /**
     * The list is copied, so later edits leave the source map alone; a missing key gives an empty
     * list.
     */
    var obstacleBlock: MutableList<String> = data["obstacle-block"]?.toMutableList() ?: ArrayList()
    var actionScript: MutableList<String> = data["action-script"]?.toMutableList() ?: ArrayList()

    /**
     * 复原地牢障碍物
     */
    fun restoreObstacle(dungeon: Dungeon) {
        val cuboidAreas = dungeon.dungeonContent.dungeonObstacleAreas[id]
        // A group with no stored areas restores nothing.
        if (cuboidAreas.isNullOrEmpty()) return
        cuboidAreas.forEach {
            it.operationAreaBlock(
                AreaBlockOperationType.CREATE, dungeon
            )
        }
    }

    /**
     * 删除地牢障碍物
     */
    fun deleteObstacle(dungeon: Dungeon, triggerActionScript: Boolean) {
        // Dungeon "crypt" with id "gate" gives the key "crypt:gate-obstacle-block".
        DungeonPlus.actionScriptManager.scriptHandle(
            dungeon.dungeonName + ':' + id + "-obstacle-block",
            obstacleBlock, dungeon, false,
        )
        // Action scripts run only when the caller asks.
        if (triggerActionScript) {
            DungeonPlus.actionScriptManager.scriptHandle(
                dungeon.dungeonName + ':' + id + "-action-script",
                actionScript, dungeon, false
            )
        }
    }


    companion object {
        /**
         * Builds a group whose two lists start empty.
         */
        fun create(id: String): DungeonObstacleGroup {
            return DungeonObstacleGroup(
                id, mapOf(
                    "obstacle-block" to ArrayList(),
                    "action-script" to ArrayList(),
                )
            )
        }
    }
}
