/*
 * Sets or clears blocks in a dungeon, either at one point or across a named dungeon area. init
 * keeps mode, area name, material and point on this instance and returns it, so script uses the
 * values from the latest init. script does its work inside a submitted task, where a named area
 * takes priority over the point.
 */
package org.pelreren.ersha.dungeon.internal.script.obstacle

import org.bukkit.Location
import org.bukkit.Material
import org.pelreren.ersha.dungeon.common.api.annotation.AutoRegister
import org.pelreren.ersha.dungeon.common.api.component.script.ActionScriptDescription
import org.pelreren.ersha.dungeon.common.api.component.script.BasicActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.DungeonActionScript
import org.pelreren.ersha.dungeon.common.api.component.script.type.ScriptType
import org.pelreren.ersha.dungeon.common.area.CuboidArea
import org.pelreren.ersha.dungeon.common.area.type.AreaBlockOperationType
import org.pelreren.ersha.dungeon.internal.dungeon.Dungeon
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.taboolib.library.xseries.XMaterial

@AutoRegister
class DungeonOperationBlockScript : BasicActionScript() {

    override val type: Array<ScriptType> = arrayOf(ScriptType.DUNGEON)

    override val key: String = "operation-block"

    override val description: ActionScriptDescription =
        ActionScriptDescription("操作指定坐标/指定区域名的方块")
            .type(*type)
            .sample("\$operation-block{loc=xyz;mode=set/remove;type=material} @dungeon")
            .append("mode", "操作类型[SET(设置)/REMOVE(清除)]", true)
            .append("type", "方块类型", true)
            .append("loc", "坐标[X,Y,Z]", false)
            .append("area", "区域名(优先级大于loc参数)", false)

    private var mode: String? = null
    private var area: String? = null
    private var material: XMaterial = XMaterial.AIR
    private var location: Location? = null

    override fun init(dungeon: Dungeon, parameter: Map<String, String>): DungeonActionScript {
        // Uppercasing lets the mode match REMOVE whatever its case was in the script text.
        mode = parameter["mode"]?.uppercase()
        area = parameter["area"]
        // With no type the material stays AIR; a given name goes through the enum's valueOf, so it
        // must match a constant name exactly.
        material = XMaterial.valueOf(parameter["type"] ?: XMaterial.AIR.name)
        location = parameter["loc"]?.toLocation(dungeon.dungeonWorld)

        return this
    }

    override fun script(dungeon: Dungeon, scriptType: ScriptType) {
        submit {
            if (area != null) {
                // The local val shadows the field, so the field is read through the qualified
                // this, and the null check above guards the !!. An unknown area name ends the
                // task. The area's blocks are read now, from its two corners.
                val area = dungeon.dungeonArea?.getDungeonArea(this@DungeonOperationBlockScript.area!!)
                    ?.let { CuboidArea(it.start, it.end, true) } ?: return@submit
                // Only an exact REMOVE deletes the area's blocks; a missing or any other mode
                // fills the area with material.
                if (mode == "REMOVE") {
                    area.operationAreaBlock(AreaBlockOperationType.DELETE, dungeon)
                } else {
                    area.setAreaBlock(material, dungeon)
                }
            } else {
                // With no area name, an unset location makes this do nothing; REMOVE writes AIR,
                // any other mode writes the parsed material.
                location?.block?.type = if (mode == "REMOVE") Material.AIR else material.parseMaterial()
            }
        }
    }
}
