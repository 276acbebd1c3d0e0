/*
 * Holds one obstacle group's two script lists, read from a map under "obstacle-block" and
 * "action-script", and applies them to a dungeon. Deleting runs the obstacle-block scripts and
 * optionally the action scripts. Restoring rebuilds the cuboid area stored under this group's id.
 */
package org.pelreren.ersha.dungeon.common.dungeon.obstacle.group

import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.common.area.type.AreaBlockOperationType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

class DungeonObstacleGroup(
    val id: String,
    data: Map<String, List<String>>
) {

    companion object {
        /**
         * Both lists start empty.
         */
        fun create(id: String): DungeonObstacleGroup {
            return DungeonObstacleGroup(
                id, mapOf(
                    "obstacle-block" to mutableListOf(),
                    "action-script" to mutableListOf()
                )
            )
        }
    }

    /**
     * A missing key gives an empty list.
     */
    var obstacleBlock: List<String> = data["obstacle-block"] ?: ArrayList()
    var actionScript: List<String> = data["action-script"] ?: ArrayList()

    fun restoreObstacle(dungeon: Dungeon) {
        (dungeon.dungeonContent.dungeonObstacle.obstacleBlock[id] as CuboidArea?)?.also {
            it.operationAreaBlock(AreaBlockOperationType.CREATE)
            // Removing the entry makes a second restore a no-op.
            dungeon.dungeonContent.dungeonObstacle.obstacleBlock.remove(id)
        }
    }

    fun deleteObstacle(dungeon: Dungeon, triggerActionScript: Boolean) {
        // Each handle name joins the dungeon name, the group id and a list suffix.
        DungeonPlus.actionScriptManager.scriptHandle("${dungeon.dungeonName}:$id-obstacle-block", obstacleBlock, dungeon, false)
        if (triggerActionScript)
            DungeonPlus.actionScriptManager.scriptHandle("${dungeon.dungeonName}:$id-action-script", actionScript, dungeon, false)
    }

}
