/*
 * Clears the blocks of a cuboid in a dungeon and files that cuboid under a named obstacle group.
 * init stores the group name and two corners on this instance and returns it, so init must run
 * before script. script deletes the blocks, records the touched chunks and adds the area to the
 * group's list.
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
 * 地城阻挡区域建構脚本 {<br></br>
 * - $block{name=障碍组名;start=X,Y,Z;end=X,Y,Z} @dungeon<br></br>
 * }
 */
@AutoRegister
class DungeonBlockScript : BasicActionScript() {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)
    override val key: String = "block"
    override val description: ActionScriptDescription =
        ActionScriptDescription("设置[区域1]至[区域2]两个点的障碍物区域")
            .type(*type)
            .sample("\$block{name=障碍组名;start=区域1;end=区域2} @dungeon")
            .append("name", "障碍组名", true)
            .append("start", "起始点[X,Y,Z]", true)
            .append("end", "结束点[X,Y,Z]", true)

    private var name: String? = null
    private var start: Location? = null
    private var end: Location? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        name = parameter["name"]
        // Corners are resolved in the dungeon's world; a missing key leaves the field null.
        start = parameter["start"]?.toLocation(dungeon.dungeonWorld)
        end = parameter["end"]?.toLocation(dungeon.dungeonWorld)

        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        // Any missing piece (name, a matching obstacle group, either corner) ends the call before
        // any block is touched.
        val groupName = name ?: return
        val group = (dungeon.dungeonContent.dungeonObstacle.dungeonObstacleGroup[groupName] ?: return)
        val start = start ?: return
        val end = end ?: return

        val area = CuboidArea(start, end, true)
        area.operationAreaBlock(AreaBlockOperationType.DELETE, dungeon)
        dungeon.dungeonContent.dungeonObstacle.recordChunks(dungeon, area)
        val areaStores = dungeon.dungeonContent.dungeonObstacleAreas
            .computeIfAbsent(group.id) { mutableListOf() }
        // Areas are matched by identify, so running the script again deletes the blocks again but
        // adds no second entry under the group id.
        if (!areaStores.any { it.identify == area.identify }) {
            areaStores.add(area)
        }
    }
}
