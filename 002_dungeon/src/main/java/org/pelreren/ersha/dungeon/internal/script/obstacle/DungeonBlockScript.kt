/*
 * The block action adds a cuboid between two points to a named obstacle group. init reads the
 * group name and the two corner points in the dungeon's world. script checks the name and looks up
 * the group. It then clears the area's blocks with the DELETE operation and appends the area to
 * the obstacle list keyed by the group's id.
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

@AutoRegister
class DungeonBlockScript : BasicActionScript() {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)

    override val key: String = "block"

    override val description: ActionScriptDescription = ActionScriptDescription("设置[区域1]至[区域2]两个点的障碍物区域")
        .type(*type)
        .sample("\$block{name=障碍组名;start=区域1;end=区域2} @dungeon")
        .append("name", "障碍组名", true)
        .append("start", "起始点[X,Y,Z]", true)
        .append("end", "结束点[X,Y,Z]", true)

    private var name: String? = null
    private var start: Location? = null
    private var end: Location? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        this.name = parameter["name"]
        this.start = parameter["start"]?.toLocation(dungeon.dungeonWorld)
        this.end = parameter["end"]?.toLocation(dungeon.dungeonWorld)
        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // A missing name, an unknown group or either missing corner ends the action quietly, and
        // no blocks are changed.
        if (name == null) {
            return
        }
        val dungeonObstacle = dungeon.dungeonContent.dungeonObstacle
        val group = dungeonObstacle.dungeonObstacleGroup[name]
        if (group == null || start == null || end == null) {
            return
        }

        // The non-null assertions hold because both corners were checked just above.
        val area = CuboidArea(start!!, end!!, true)
        area.operationAreaBlock(AreaBlockOperationType.DELETE)
        // Areas accumulate, so running the action twice for one group stores two areas under its
        // id.
        dungeonObstacle.obstacleBlock
            .computeIfAbsent(group.id) { mutableListOf<CuboidArea>() }
            .add(area)
    }

}
