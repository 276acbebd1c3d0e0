/*
 * Registers a dungeon-scoped "block" action script that, once per obstacle group, builds a cuboid
 * area between two points, applies the DELETE block operation to it and keeps the area under the
 * group's id. init must run before script: it reads the group name and both corners from the
 * parameter map and turns the corners into locations in the dungeon's world. script then finds the
 * group and fills the obstacle's block map, which later runs check before doing anything.
 */
package org.pelreren.ersha.dungeon.internal.script.obstacle

import org.bukkit.Location
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.common.area.type.AreaBlockOperationType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon

/**
 * 区域内方块设置
 */
@AutoRegister
class DungeonBlockScript: BasicActionScript(false)  {
    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)
    override val key: String = "block"
    override val description: ActionScriptDescription = ActionScriptDescription("设置[区域1]至[区域2]两个点的障碍物区域")
        .type(*this.type)
        .sample("\$block{name=障碍组名;start=区域1;end=区域2} @dungeon")
        .append("name", "障碍组名", true)
        .append("start", "起始点[X,Y,Z]", true)
        .append("end", "结束点[X,Y,Z]", true)

    private var name: String? = null
    private var start: Location? = null
    private var end: Location? = null

    /**
     * A missing key leaves its field null, and script then does nothing; init returns this, so the
     * same instance carries the parsed state into script.
     */
    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        this.name = parameter["name"]
        this.start = parameter["start"]?.let { it.toLocation(dungeon.dungeonWorld) }
        this.end = parameter["end"]?.let { it.toLocation(dungeon.dungeonWorld) }
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // Copying the mutable property to a local lets the null check smart-cast it.
        val obstacleGroupName = name
        if (obstacleGroupName !== null) {
            val obstacle = dungeon.dungeonContent.dungeonObstacle
            val obstacleGroup = obstacle.dungeonObstacleGroup[obstacleGroupName]
            if (obstacleGroup !== null && start !== null && end !== null) {
                // An entry already stored for this group id, whether from an earlier run or
                // elsewhere, stops the area from being built and deleted again.
                if (!obstacle.obstacleBlock.containsKey(obstacleGroup.id)) {
                    CuboidArea(start!!, end!!, true).apply {
                        operationAreaBlock(AreaBlockOperationType.DELETE)
                        // Storing the area only after the delete keeps this map as the record of
                        // groups whose blocks were already cleared.
                        obstacle.obstacleBlock[obstacleGroup.id] = this
                    }
                }
            }
        }
    }
}
